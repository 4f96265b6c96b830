/*
 * Stand-in for the shrunk name of appcompat's R that d.java reads: each field is the value of
 * the real android.support.v7.appcompat.R.styleable field of the same name.
 */
package android.support.v7.a;

import android.support.v7.appcompat.R;

public final class a {

    public static final class j {
        public static final int[] StateListDrawable = R.styleable.StateListDrawable;
        public static final int StateListDrawable_android_visible = R.styleable.StateListDrawable_android_visible;
        public static final int StateListDrawable_android_variablePadding = R.styleable.StateListDrawable_android_variablePadding;
        public static final int StateListDrawable_android_constantSize = R.styleable.StateListDrawable_android_constantSize;
        public static final int StateListDrawable_android_enterFadeDuration = R.styleable.StateListDrawable_android_enterFadeDuration;
        public static final int StateListDrawable_android_exitFadeDuration = R.styleable.StateListDrawable_android_exitFadeDuration;
        public static final int StateListDrawable_android_dither = R.styleable.StateListDrawable_android_dither;
        public static final int[] StateListDrawableItem = R.styleable.StateListDrawableItem;
        public static final int StateListDrawableItem_android_drawable = R.styleable.StateListDrawableItem_android_drawable;
    }
}
