/*
 * Alert with a message and up to two buttons that pops in and out with PopAnimationHelper. The
 * caller sets the message, button titles, whether cancel is used and a listener before show.
 * onCreate builds the layout, and setInit applies those settings and starts the animation. Each
 * button animates out and then reports to the listener; the back key animates out with no report.
 */
package com.valnorex.rakuten.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.helper.PopAnimationHelper;

@SuppressWarnings("unused")
public class Dialog_Alert extends Dialog implements View.OnClickListener {
    private AlertResultListener alertListener;
    /**
     * Holds the message with "\\n" sequences already turned into line breaks by setMsg.
     */
    private String msg = "";
    private StyledTextView btn_cancel;
    private StyledTextView btn_confirm;

    private StyledTextView pop_text;
    private RelativeLayout popLayout;
    private Context context;

    public PopAnimationHelper popHelper;

    /**
     * Empty titles keep the texts from the layout.
     */
    private String cancelTitle = "";
    private String confirmTitle = "";
    /**
     * When false, only the confirm button shows, in the cancel colours.
     */
    private boolean isUseCancelBtn = true;

    public interface AlertResultListener {
        void onCancelAlertResult();

        void onConfirmAlertResult();
    }

    public Dialog_Alert(Context context) {
        super(context);
        this.context = context;
        popHelper = new PopAnimationHelper(context, this);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
    }

    private void notifyCancelAlertResult() {
        if (alertListener != null) alertListener.onCancelAlertResult();
    }

    private void notifyConfirmAlertResult() {
        if (alertListener != null) alertListener.onConfirmAlertResult();
    }

    private void setLayout() {
        popLayout = (RelativeLayout) findViewById(R.id.popLayout);
        pop_text = (StyledTextView) findViewById(R.id.pop_text);

        btn_cancel = (StyledTextView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_confirm = (StyledTextView) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Unlike the buttons, the back key closes without calling either listener method.
        popHelper.runExitAnimation(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The listener is called from the exit animation's finish callback, not on the tap
                // itself.
                popHelper.runExitAnimation(dialog -> notifyCancelAlertResult());
                break;

            case R.id.btn_confirm:
                popHelper.runExitAnimation(dialog -> notifyConfirmAlertResult());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        // A zero ColorDrawable is a transparent window background, so only the dialog_alert
        // layout's own shapes show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setLayout();
        setInit();
    }

    public void setAlertListener(AlertResultListener listener) {
        alertListener = listener;
    }

    public void setCancelTitle(String str) {
        cancelTitle = str;
    }

    public void setConfirmTitle(String str) {
        confirmTitle = str;
    }

    /**
     * Reads the views found in setLayout, so it only works after onCreate.
     */
    public void setInit() {
        pop_text.setText(msg);

        if (cancelTitle.length() > 0) btn_cancel.setText(cancelTitle);
        if (confirmTitle.length() > 0) btn_confirm.setText(confirmTitle);

        // With both buttons, confirm gets the confirm colour and black text; alone it takes the
        // cancel colour with white text.
        if (isUseCancelBtn) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_confirm_btn));
            btn_confirm.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            btn_cancel.setVisibility(View.GONE);
            btn_confirm.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_cancel_btn));
            btn_confirm.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        popHelper.setPopLayout(popLayout);
        popHelper.startAnimation();
    }

    public void setIsUseCancelBtn(boolean isUse) {
        isUseCancelBtn = isUse;
    }

    public void setMsg(String str) {
        // Turns the two-character sequence backslash-n into a real line break; for example,
        // "A\\nB" becomes two lines. It must be called before onCreate, since setInit reads msg
        // once; later changes go through updateMessage.
        msg = str.replace("\\n", "\n");
    }

    @Override
    public void show() {
        // While the app is in the background, show is skipped for a finishing activity; a second
        // show on a dialog already showing is ignored.
        if (MyApplication.isActivityVisible() == false)
            if (((Activity) context).isFinishing()) return;
        if (isShowing()) return;

        super.show();
    }

    /**
     * Writes straight to the view, so it only works after onCreate.
     */
    public void updateMessage(String text) {
        pop_text.setText(text);
    }
}
