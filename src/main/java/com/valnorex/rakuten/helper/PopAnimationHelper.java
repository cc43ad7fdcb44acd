package com.valnorex.rakuten.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Pops a dialog's layout out of a start rectangle (screen coordinates, set with setViewLeft/Top/
 * Width/Height) and shrinks it back into that rectangle when closing. The exit animation ends by
 * dismissing the dialog and then telling the listener.
 */
public class PopAnimationHelper {

    /** ポップイン・ポップアウトの時間(ms) */
    private static final long POP_IN_DURATION = 250;
    private static final long POP_OUT_DURATION = 200;

    public interface AnimFinishListener {
        void onAnimFinish(Dialog dialog);
    }

    private final Context context;
    private final Dialog dialog;
    private ViewGroup popLayout;

    // 開始位置(画面座標)。幅・高さ0は点からのポップ
    private int viewLeft = 0;
    private int viewTop = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    private boolean isExiting = false;

    public PopAnimationHelper(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public void setViewLeft(int left) {
        viewLeft = left;
    }

    public void setViewTop(int top) {
        viewTop = top;
    }

    public void setViewWidth(int width) {
        viewWidth = width;
    }

    public void setViewHeight(int height) {
        viewHeight = height;
    }

    public void setPopLayout(ViewGroup layout) {
        popLayout = layout;
    }

    /**
     * Runs once the layout is measured, so the pivot and start scale can be taken from its size.
     */
    public void startAnimation() {
        if (popLayout == null) return;
        isExiting = false;
        popLayout.setAlpha(0f);
        popLayout.post(() -> {
            applyStartRect(popLayout);
            popLayout.animate()
                    .scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(POP_IN_DURATION)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        });
    }

    /**
     * Shrinks the layout back into the start rectangle, dismisses the dialog, then calls l (which
     * may be null). A second call while the exit runs is ignored.
     */
    public void runExitAnimation(final AnimFinishListener l) {
        if (isExiting) return;
        isExiting = true;
        if (popLayout == null || !dialog.isShowing()) {
            finishExit(l);
            return;
        }
        float[] scale = startScale(popLayout);
        popLayout.animate().cancel();
        popLayout.animate()
                .scaleX(scale[0]).scaleY(scale[1]).alpha(0f)
                .setDuration(POP_OUT_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> finishExit(l))
                .start();
    }

    private void finishExit(AnimFinishListener l) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (l != null) {
            l.onAnimFinish(dialog);
        }
    }

    /** 開始矩形の中心をピボットにし、開始矩形の大きさまで縮める */
    private void applyStartRect(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        v.setPivotX(viewLeft + viewWidth / 2f - loc[0]);
        v.setPivotY(viewTop + viewHeight / 2f - loc[1]);
        float[] scale = startScale(v);
        v.setScaleX(scale[0]);
        v.setScaleY(scale[1]);
    }

    private float[] startScale(View v) {
        float sx = v.getWidth() > 0 ? Math.min(1f, (float) viewWidth / v.getWidth()) : 0f;
        float sy = v.getHeight() > 0 ? Math.min(1f, (float) viewHeight / v.getHeight()) : 0f;
        return new float[]{sx, sy};
    }
}
