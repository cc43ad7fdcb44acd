package com.bumptech.glide;

public abstract class r_2 implements Cloneable {

    /**
     * このitemを複製
     */
    @Override
    public final r_2 clone() {
        // Object.clone makes a shallow copy; this class implements Cloneable, so the null fallback
        // below is not expected to run.
        try {
            return (r_2) super.clone();
        } catch (CloneNotSupportedException e) {
            kh.d_2.l(e);
            return null;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof r_2) {
            // Any other instance of this class counts as equal
            char[] charTable = v3.n_2.a;
            t3.a_2 defaultValue = t3.b_2.a;
            return defaultValue.equals(defaultValue);
        }
        return false;
    }
}
