/*
 * Lazily created single holder of the app's helper objects (connections, animations, methods,
 * preferences and contents), plus toast helpers. getInstance keeps the context of its first caller
 * for every later call. The String toast variants show nothing for null or empty text.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Globals {
	public Connects connects;
	public Anims anims;
	public Methods methods;
	public Prefs prefs;
	public Contents contents;

	private Context context;
	private static Globals mInstance = null;

	public static Globals getInstance(Context c) {
        if(mInstance == null)
            mInstance = new Globals(c);
        return mInstance;
    }

	public Globals(Context context) {
		this.context = context;
		connects = new Connects();
		anims = new Anims(context);
		methods = new Methods(context);
		prefs = Prefs.getInstance();
		contents = new Contents();
	}
	public void makeToast(String message){
		// A null or empty message shows nothing.
		if(TextUtils.isEmpty(message))return;
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	public void makeToast(int strId){
		Toast.makeText(context, strId, Toast.LENGTH_LONG).show();
	}
	/**
	 * Turns <br>, <BR> and literal backslash-n sequences into newlines, then posts the toast to
	 * the UI thread so it can be called from a worker thread; con must be an Activity.
	 */
	public void makeToastUIThread(Context con, String message){
		if(TextUtils.isEmpty(message)) return;
		String outStr = message.replace("<br>", "\n");
		outStr = outStr.replace("<BR>", "\n");
		outStr = outStr.replace("\\n", "\n");
		String finalText = outStr;
		((Activity)con).runOnUiThread(() -> Toast.makeText(con, finalText, Toast.LENGTH_LONG).show());
	}
	public void makeToastUIThread(Context con, int strId){
		((Activity)con).runOnUiThread(() -> Toast.makeText(con, strId, Toast.LENGTH_LONG).show());
	}

	public boolean popup_news;
}
