/*
 * A view holder that also listens to animators and clears its own reference in the anims array
 * when that animator ends. Start, cancel and repeat events are ignored.
 */
package com.obroro.xiaoyi.common.quickadapter;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

class PrivateViewHolder extends BaseViewHolder implements Animator.AnimatorListener {

    public Animator[] anims;

    protected PrivateViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (anims == null) {
            return;
        }
        for (int i = 0; i < anims.length; i++) {
            // Matching is by identity, so only the exact instance that ended is set to null.
            if (animation == anims[i]) {
                anims[i] = null;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
