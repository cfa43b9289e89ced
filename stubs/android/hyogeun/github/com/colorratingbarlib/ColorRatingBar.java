// Stand-in for ColorRatingBar (hyogeun.github.com.colorratingbarlib, served by JitPack, not Maven Central); own code written from the app's callers.
package hyogeun.github.com.colorratingbarlib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RatingBar;

/**
 * A RatingBar whose filled stars take the theme's accent colour and whose empty stars are grey.
 */
public class ColorRatingBar extends RatingBar {

    private static final int EMPTY_COLOR = 0xFFBDBDBD;

    public ColorRatingBar(Context context) {
        this(context, null);
    }

    public ColorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int filled = 0xFFFFC107;
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            filled = accent.data;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setProgressTintList(ColorStateList.valueOf(filled));
            setProgressBackgroundTintList(ColorStateList.valueOf(EMPTY_COLOR));
        } else {
            Drawable stars = getProgressDrawable();
            if (stars instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) stars;
                tint(layers.findDrawableByLayerId(android.R.id.background), EMPTY_COLOR);
                tint(layers.findDrawableByLayerId(android.R.id.progress), filled);
            }
        }
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
