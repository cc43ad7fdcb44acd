/*
 * Popup that shows a URL in a WebView inside an animated frame. The constructors keep the URL and
 * frame drawable. onCreate inflates the layout, sets up the WebView through WebViewHelper (bridge,
 * progress bar, clients), loads the page and starts the pop animation. show records the window's
 * system UI flags and switches to sticky immersive with the navigation bar hidden. hide and the
 * close buttons put the recorded flags back. activity_game must be set before onCreate for the
 * game screen to go full screen again.
 */
package com.valnorex.rakuten.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.helper.PopAnimationHelper;
import com.valnorex.rakuten.helper.WebViewHelper;

import androidx.core.content.res.ResourcesCompat;

@SuppressWarnings("unused")
public class DialogNoticeWebpage extends Dialog implements View.OnClickListener {
    private Context context;
    private WebView webView;
    private WebViewHelper webHelper;
    private String requestUrl;

    public PopAnimationHelper popHelper;
    private ViewGroup crane_pop_layout;

    /**
     * Optional; when set before onCreate, its showFullScreen is called once the popup is built.
     */
    public Activity_Game activity_game = null;
    private Activity_Base activity_base;
    private PopAnimationHelper.AnimFinishListener animFinishListener = null;
    /**
     * Background of the pop frame; it stays popup_bg unless the second constructor supplies
     * another drawable.
     */
    private int frameDrawableID = R.drawable.popup_bg;
    /**
     * Decor-view system UI flags captured in show and restored by hide and the close buttons.
     */
    private int originVisibilityOption = 0;

    public DialogNoticeWebpage(Activity_Base context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.requestUrl = url;
        this.activity_base = context;
        setCancelable(false);
        frameDrawableID = R.drawable.popup_bg;
        popHelper = new PopAnimationHelper(this.context, this);
    }

    public DialogNoticeWebpage(Activity_Base context, String url, int frameDrawableID) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.requestUrl = url;
        activity_base = context;
        setCancelable(false);
        this.frameDrawableID = frameDrawableID;
        popHelper = new PopAnimationHelper(this.context, this);
    }

    private void setLayout() {
        crane_pop_layout = (ViewGroup) findViewById(R.id.crane_pop_layout);
        webView = (WebView) findViewById(R.id.view_body);
        // Alpha 0 makes the WebView fully transparent, so the frame drawable shows behind the
        // page.
        webView.setBackgroundColor(0x00ffffff);

        webHelper = new WebViewHelper(context, webView, activity_base);
        webHelper.setBridge(Values.BRIDGE_NAME);
        webHelper.setProgBar((ProgressBar) findViewById(R.id.progress));
        webHelper.setDefaultChromeClient();
        webHelper.setDefaultWebClient();
        webHelper.setDialogInstance(this);

        crane_pop_layout.setBackgroundResource(frameDrawableID);
    }

    private void setInit() {
        WebSettings settings = webView.getSettings();
        // Overview mode with a wide viewport lays the page out at its declared viewport width and
        // zooms out to fit the popup.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Loading starts in onCreate, so the URL is fixed once the dialog is constructed.
        webView.loadUrl(requestUrl);
        findViewById(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        popHelper.runExitAnimation(animFinishListener);
    }

    @Override
    public void onClick(View v) {
        // Any click routed here hides the close icon before the id is checked.
        findViewById(R.id.img_close).setVisibility(View.INVISIBLE);
        switch (v.getId()) {
            case R.id.img_close:
            case R.id.btn_cancel:
                // The previous bar state comes back before the exit animation, so the screen
                // behind does not stay immersive.
                getWindow().getDecorView().setSystemUiVisibility(originVisibilityOption);
                popHelper.runExitAnimation(animFinishListener);
                break;
        }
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
        if (activity_game != null) activity_game.showFullScreen();
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens for a
        // web form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        // Captured before the immersive flags below replace it.
        originVisibilityOption = getWindow().getDecorView().getSystemUiVisibility();

        // The window is shown while not focusable so that the system bars do not appear when it
        // first takes focus; focus is given back once the immersive flags are set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void hide() {
        super.hide();
        getWindow().getDecorView().setSystemUiVisibility(originVisibilityOption);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Closes at once, without the exit animation.
     */
    public void closeStartedExternalApp() {
        dismiss();
    }

}
