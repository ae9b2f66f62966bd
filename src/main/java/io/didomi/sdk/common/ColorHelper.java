/*
 * Converts colour strings into Android colour ints and picks black or white text for a given
 * background.
 */
package io.didomi.sdk.common;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Size;

import io.didomi.sdk.Log;

public class ColorHelper {

    public static final String DEFAULT_COLOR = "#05687b";

    /**
     * Expects "#rrggbb" and weights the three channels into a 0–255 brightness. For #808080 each
     * channel is 128, giving 128, which is below 133, so white is returned.
     */
    public static String getOppositeColorString(String hex) {

        int r = Integer.valueOf(hex.substring(1, 3), 16);
        int g = Integer.valueOf(hex.substring(3, 5), 16);
        int b = Integer.valueOf(hex.substring(5, 7), 16);

        int yiq = ((r * 299) + (g * 587) + (b * 114)) / 1000;
        return (yiq < 133) ? "#ffffff" : "#000000";
    }

    @ColorInt
    public static int parseColor(@Size(min = 1L) String colorString) {
        if (colorString.matches("#[0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]")) {
            // The color is only 3 hex characters - make it 6
            colorString = colorString.replaceAll("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])", "#$1$1$2$2$3$3");
        }
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            Log.e("Impossible to parse color " + colorString);
            return Color.parseColor(DEFAULT_COLOR);
        }
    }
}
