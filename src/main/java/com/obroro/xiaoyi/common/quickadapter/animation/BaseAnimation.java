/*
 * Contract for supplying the animators to run on a given item view.
 */
package com.obroro.xiaoyi.common.quickadapter.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
