package com.obroro.xiaoyi.interfaces;

/**
 * Clears the saved month card (on logout).
 */
public abstract class IRemove {

    public abstract void removeMontCard();
}
