/*
 * Turns the result Intent from a game screen into a message dialog on the given activity that
 * shows the prize name and message.
 */
package com.valnorex.rakuten.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.dialog.SimpleDialogWrapper;
import com.valnorex.rakuten.global.MLString;

/**
 * ゲーム画面から戻った結果に景品獲得（PrizeOut）の内容があれば、お知らせを出す。
 * 結果の extras は PrizeOut と同じキー（"name": 景品名, "message": 表示メッセージ）。
 */
public class PrizedOutHelper {
    private final Activity_Base activity;

    public PrizedOutHelper(Activity_Base activity) {
        this.activity = activity;
    }

    /**
     * 景品名が無い結果（獲得なし）では何も出さない。
     */
    public void alertPrizedOut(Intent data) {
        if (data == null) {
            return;
        }
        String name = data.getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String message = data.getStringExtra("message");
        if (TextUtils.isEmpty(message)) {
            // Without a message, the prize name is also used as the body text.
            message = name;
        }
        // The button is labelled with the localized "#close" text, and its action does nothing
        // beyond what the dialog itself does.
        SimpleDialogWrapper.openMessageDialog(activity,
                name,
                MLString.localized("#close"),
                message,
                () -> {
                });
    }
}
