package com.valnorex.rakuten.dialog;

import android.content.Context;
import android.content.DialogInterface;

import alert.DialogParams;
import alert.PopupDialog;

import builder.DialogBuilder;

/**
 * Static helpers that build and show a PopupDialog in one call. They return it so the caller can
 * dismiss it later.
 */
public class SimpleDialogWrapper {

    public interface DialogOkCancelCallback {
        void ok();
        void cancel();
    }

    public interface DialogMessageCallback {
        void ok();
    }

    /**
     * cb must not be null, since each button calls it without a check.
     */
    public static PopupDialog openOkCancelDialog(Context context, String title, final String content, final String cancel, final String ok, final DialogOkCancelCallback cb) {
        DialogBuilder builder = new DialogBuilder(context);

        DialogParams p = (DialogParams) builder.params;
        p.title = title;

        p.message = ok;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        p.positiveText = content;
        p.positiveListener = okListener;

			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	cb.cancel();
	            }

	        };
	        p.negativeText = cancel;
	        p.negativeListener = cancelListener;

        PopupDialog ad = builder.create();

        ad.show();
        // Set after show, so that only the buttons end the dialog.
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        return ad;
    }

    /**
     * cb must not be null, since the button calls it without a check.
     */
    public static PopupDialog openMessageDialog(Context context, String title, String content, String ok, final DialogMessageCallback cb) {
        DialogBuilder builder = new DialogBuilder(context);

        DialogParams p = (DialogParams) builder.params;

        p.title = title;
        p.message = ok;
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        p.positiveText = content;
        p.positiveListener = okListener;

        PopupDialog ad = builder.create();
        ad.show();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        return ad;
    }
}
