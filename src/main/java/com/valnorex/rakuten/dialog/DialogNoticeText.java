/*
 * Text notice built on DialogNoticeCustom. A message and optional title, set through chained
 * setters, fill the dialog_notice_text body. The popup wraps its height, and a tap anywhere on the
 * pop layout closes it at once. The setters must be called before show, because the body is built
 * in onCreate.
 */
package com.valnorex.rakuten.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.Globals;

@SuppressWarnings("unused")
public class DialogNoticeText extends DialogNoticeCustom implements View.OnClickListener {
    private String message;
    private String title;

    public DialogNoticeText(Context context, Globals globals) {
        super(context, globals);
        // Set in the constructor, so the flag is already true when onCreate reads it.
        setSizeFitter();
    }

    public DialogNoticeText setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public DialogNoticeText setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public View createCustomBodyView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_notice_text, null);

        TextView txt = (TextView) rootView.findViewById(R.id.text_notice_message);
        txt.setText(message);

        TextView txt2 = (TextView) rootView.findViewById(R.id.text_notice_title);
        // A null or empty title hides the title line entirely.
        if (TextUtils.isEmpty(title)) txt2.setVisibility(View.GONE);
        txt2.setText(title);

        // Can be registered here because this runs inside onCreate, after crane_pop_layout has
        // been found.
        crane_pop_layout.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the close button first; a tap on the pop layout then closes at
        // once, with no exit animation.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.crane_pop_layout:
                dismiss();
                break;
        }
    }
}
