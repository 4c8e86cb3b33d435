/*
 * Bundles a view with three progress transformers and an optional view animation; preset
 * subclasses choose the transformers and the animation. From and to start as no-ops, while base
 * stays null until a subclass assigns it.
 */
package com.torvovel.lwp.timeofday.transition;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvovel.lwp.timeofday.effect.NoOpTransformer;

public class TransitionHolder {
    public PageTransformer fromTransformer;
    public PageTransformer baseTransformer;
    public PageTransformer toTransformer;
    public View view;
    private Animation animation;

    public TransitionHolder(View view) {
        this.view = view;
        fromTransformer = new NoOpTransformer();
        toTransformer = new NoOpTransformer();
        setAnimation(0);
    }

    /**
     * 0 keeps the current animation unchanged; returns this for chaining.
     */
    public final TransitionHolder setAnimation(int animationRes) {
        if (animationRes != 0) {
            animation = AnimationUtils.loadAnimation(view.getContext(), animationRes);
        }

        return this;
    }

    public final void playAnimation() {
        // Does nothing when no animation was ever loaded.
        if (animation != null) {
            view.startAnimation(animation);
        }
    }
}
