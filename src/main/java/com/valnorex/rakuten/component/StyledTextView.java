/*
 * Layout text view that forces bold text; every constructor calls init after the superclass
 * constructor has applied the layout attributes.
 */
package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * レイアウトから使う文字表示(太字のテキスト)
 */
public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context) {
        super(context);
        init();
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing the current typeface keeps any family set from XML and only adds the bold style.
        setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
    }
}
