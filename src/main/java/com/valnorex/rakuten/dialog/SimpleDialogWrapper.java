/*
 * Each helper shows the dialog and then turns off back-key and outside-touch cancelling, so the
 * dialog can only be left through its buttons, which call the callback.
 */
package com.valnorex.rakuten.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Static helpers that build and show an AlertDialog in one call. They return it so the caller can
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
     * cb must not be null, because both button listeners call it with no check.
     */
    public static AlertDialog openOkCancelDialog(Context context, String title, final String okButtonText, final String cancelButtonText, final String message, final DialogOkCancelCallback cb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);

        builder.setMessage(message);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        builder.setPositiveButton(okButtonText, okListener);

			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	cb.cancel();
	            }

	        };
	        builder.setNegativeButton(cancelButtonText, cancelListener);

        AlertDialog ad = builder.create();

        ad.show();
        // These are applied after show and still take effect, because they only change how later
        // back presses and outside touches are handled.
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        return ad;
    }

    /**
     * Single-button version of openOkCancelDialog, with the same non-cancelable setup; cb must not
     * be null.
     */
    public static AlertDialog openMessageDialog(Context context, String title, String okButtonText, String message, final DialogMessageCallback cb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setTitle(title);
        builder.setMessage(message);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        builder.setPositiveButton(okButtonText, okListener);

        AlertDialog ad = builder.create();
        ad.show();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        return ad;
    }
}
