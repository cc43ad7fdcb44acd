/*
 * Builds shared view animations when Anims is constructed; aniCountUp plays a scale and a fade
 * together.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * 共通アニメーション
 */
public class Anims {

    /** カウント画像の拡大表示(中心から拡大しながらフェードイン) */
    public Animation aniCountUp;

    public Anims(Context context) {
        // With false, each child keeps its own interpolator, so only the scale overshoots, and the
        // 300 ms fade ends before the 500 ms scale.
        AnimationSet set = new AnimationSet(false);
        // The scale goes from 30% to full size around the view's own centre (0.5, 0.5 relative to
        // itself).
        ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new OvershootInterpolator());
        scale.setDuration(500);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(300);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        aniCountUp = set;
    }
}
