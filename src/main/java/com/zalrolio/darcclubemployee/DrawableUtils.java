package com.zalrolio.darcclubemployee;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.applandeo.materialcalendarview.CalendarUtils;

public final class DrawableUtils {

    /**
     * Circle background with the given text layered on top in white at size 12; an empty string
     * leaves only the circle.
     */
    public static Drawable getCircleDrawableWithText(Context context, String text) {

        Drawable[] drawables = new Drawable[2];
        // Load our circle background
        drawables[0] = ContextCompat.getDrawable(context, R.drawable.sample_circle);
        // Create our text drawable.
        drawables[1] = CalendarUtils.getDrawableText(context,
                text, null, android.R.color.white, 12);
        // Create a layerDrawable with our background and text.
        return new LayerDrawable(drawables);

    }
}
