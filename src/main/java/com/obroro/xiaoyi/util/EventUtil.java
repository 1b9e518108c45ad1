/*
 * Thin wrappers over the default EventBus. register and unregister check registration state first,
 * so repeated or unmatched calls are ignored.
 */
package com.obroro.xiaoyi.util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

public class EventUtil {

    /**
     * Registers the object once, and only if its class has @Subscribe methods (EventBus refuses
     * subscribers without any), so a base class may register every screen.
     */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber) && hasSubscribeMethod(subscriber.getClass())) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // register may have skipped this object, so this check makes unregister a no-op for it.
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    private static boolean hasSubscribeMethod(Class<?> clazz) {
        // Walks up from the subscriber's class and stops at the first java., javax. or android.
        // class. For a screen that extends an app base class extending an android. Activity, only
        // the screen and the base class are scanned.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
