/*
 * Base for translucent, dimmed notice popups that animate in from the middle of the screen.
 * onCreate inflates dialog_notice_webpage, hides its built-in body, hooks the close button and
 * starts the pop animation. It then puts the view returned by createCustomBodyView at the front of
 * the pop layout. Subclasses override createCustomBodyView to supply content. setSizeFitter has to
 * be called before onCreate for the popup to wrap its content height.
 */
package com.valnorex.rakuten.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.helper.PopAnimationHelper;

import androidx.core.content.res.ResourcesCompat;

@SuppressWarnings("unused")
public class DialogNoticeCustom extends Dialog implements View.OnClickListener {

    protected Context context;
    protected PopAnimationHelper popHelper;
    protected RelativeLayout crane_pop_layout;
    private PopAnimationHelper.AnimFinishListener animFinishListener = null;
    /**
     * When true, setLayout switches the pop layout to wrap-content height. It is read only in
     * onCreate.
     */
    private boolean isSizeFitte = false;

    public DialogNoticeCustom(Context context, Globals globals) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        setCancelable(false);
        popHelper = new PopAnimationHelper(context, this);
        // The animation starts from the middle of the screen; for example, 1080x1920 gives (540,
        // 960).
        int viewPosX = globals.methods.getScreenWidth() / 2;
        int viewPosY = globals.methods.getScreenHeight() / 2;
        popHelper.setViewLeft(viewPosX);
        popHelper.setViewTop(viewPosY);
    }

    /**
     * Placeholder body that subclasses replace. It is called at the end of onCreate, so overrides
     * can already use crane_pop_layout.
     */
    public View createCustomBodyView() {
        TextView pop_text = new TextView(context);
        pop_text.setText("default custom body view");
        return pop_text;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        Drawable dim = ResourcesCompat.getDrawable(resources, R.color.shadow_black, null);
        getWindow().setBackgroundDrawable(dim);
        setContentView(R.layout.dialog_notice_webpage);
        setLayout();
        setInit();
        popHelper.setPopLayout(crane_pop_layout);
        popHelper.startAnimation();
        // The body is built last, once crane_pop_layout has been found.
        onCreateCustomBodyView(createCustomBodyView());
    }

    public DialogNoticeCustom setSizeFitter() {
        isSizeFitte = true;
        return this;
    }

    /**
     * A null body leaves the layout unchanged. Index 0 puts the body first in drawing order, under
     * the other children such as the close icon.
     */
    private void onCreateCustomBodyView(View bodyView) {
        if (bodyView != null) {
            crane_pop_layout.addView(bodyView, 0);
            crane_pop_layout.findViewById(R.id.view_body).setVisibility(View.GONE);
        }
    }

    private void setLayout() {
        crane_pop_layout = (RelativeLayout) findViewById(R.id.crane_pop_layout);
        findViewById(R.id.view_body).setVisibility(View.GONE);
        if (isSizeFitte) {
            ViewGroup.LayoutParams params = crane_pop_layout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            crane_pop_layout.setLayoutParams(params);
        }
    }

    private void setInit() {
        findViewById(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The back key plays the exit animation instead of closing at once. animFinishListener is
        // never set in this class, so nothing is notified.
        popHelper.runExitAnimation(animFinishListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // img_close falls through into btn_cancel. The close icon is made invisible so it
            // takes no more taps during the exit animation, then both cases animate out.
            case R.id.img_close:
                findViewById(R.id.img_close).setVisibility(View.INVISIBLE);
            case R.id.btn_cancel:
                popHelper.runExitAnimation(animFinishListener);
                break;
        }
    }
}
