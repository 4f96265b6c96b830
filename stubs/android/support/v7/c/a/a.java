/*
 * Stand-in for the shrunk name of appcompat's AppCompatResources that d.java calls: it hands on to
 * the real android.support.v7.content.res.AppCompatResources.
 */
package android.support.v7.c.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

public final class a {

    public static Drawable b(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
