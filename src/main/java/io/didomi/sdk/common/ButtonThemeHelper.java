/*
 * Turns a theme's button settings into colours and GradientDrawable backgrounds. Colour getters
 * parse configured strings through ColorHelper and use fallbacks when a value is absent.
 * Background methods pass a button theme and a colour to calculateBackground, which sets corners,
 * border and fill.
 */
package io.didomi.sdk.common;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import io.didomi.sdk.config.AppConfiguration;

public class ButtonThemeHelper {

    /**
     * Radius and width are parsed with Integer.parseInt, so a value such as "4.5" throws
     * NumberFormatException. A missing radius gives square corners.
     */
    public static GradientDrawable calculateBackground(AppConfiguration.Theme.ButtonsThemeConfig.ButtonTheme buttonsThemeConfig, int backgroundColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        String borderRadiusStr = buttonsThemeConfig.getBorderRadius();
        String borderColorStr = buttonsThemeConfig.getBorderColor();
        String borderWidthStr = buttonsThemeConfig.getBorderWidth();

        if (borderRadiusStr != null) {
            gradientDrawable.setCornerRadius(Integer.parseInt(borderRadiusStr));
        } else {
            gradientDrawable.setCornerRadius(0f);
        }

        // A border is drawn only when both width and colour are set; if either is missing, the
        // stroke has zero width.
        if (borderWidthStr != null && borderColorStr != null) {
            gradientDrawable.setStroke(Integer.parseInt(borderWidthStr), ColorHelper.parseColor(borderColorStr));
        } else {
            gradientDrawable.setStroke(0, 0);
        }

        gradientDrawable.setColor(backgroundColor);

        return gradientDrawable;
    }

    public static GradientDrawable calculateHighlightBackground(AppConfiguration.Theme theme) {
        return calculateHighlightBackground(theme, calculateHighlightBackgroundColor(theme));
    }

    public static int calculateHighlightBackgroundColor(AppConfiguration.Theme theme) {
        AppConfiguration.Theme.ButtonsThemeConfig.ButtonTheme highlight = theme.getButtonsThemeConfig().getHighlight();
        // A missing highlight background falls back to the theme's main colour.
        return ColorHelper.parseColor(highlight.getBackgroundColor() != null ? highlight.getBackgroundColor() : theme.getColor());
    }

    public static int calculateHighlightTextColor(AppConfiguration.Theme theme) {
        AppConfiguration.Theme.ButtonsThemeConfig.ButtonTheme highlight = theme.getButtonsThemeConfig().getHighlight();
        // Without a highlight text colour, the theme's text-on-colour value is used.
        return ColorHelper.parseColor(highlight.getTextColor() != null ? highlight.getTextColor() : theme.getTextOnColor());
    }

    public static int calculateLinkColor(AppConfiguration.Theme theme) {
        // parseColor calls matches on its argument, so a null link colour throws; isLinkColorSet
        // reports whether one is configured.
        return ColorHelper.parseColor(theme.getLinkColor());
    }

    public static GradientDrawable calculateRegularBackground(AppConfiguration.Theme theme) {
        int backgroundColor = calculateRegularBackgroundColor(theme);
        calculateRegularBackground(theme, backgroundColor);

        return calculateBackground(theme.getButtonsThemeConfig().getRegular(), calculateRegularBackgroundColor(theme));
    }

    public static int calculateRegularBackgroundColor(AppConfiguration.Theme theme) {
        String backgroundColorStr = theme.getButtonsThemeConfig().getRegular().getBackgroundColor();
        // Color.alpha(1) takes the top byte of 1, which is 0, so an unset regular background
        // becomes colour 0, fully transparent.
        return backgroundColorStr != null ? ColorHelper.parseColor(backgroundColorStr) : Color.alpha(1);
    }

    public static int calculateRegularTextColor(AppConfiguration.Theme theme) {
        AppConfiguration.Theme.ButtonsThemeConfig.ButtonTheme regular = theme.getButtonsThemeConfig().getRegular();
        // Regular button text defaults to black.
        return ColorHelper.parseColor(regular.getTextColor() != null ? regular.getTextColor() : "#000000");
    }

    public static int calculateThemeColor(AppConfiguration.Theme theme) {
        // A null or empty theme colour gives grey.
        return ColorHelper.parseColor(TextUtils.isEmpty(theme.getColor()) ? "#999999" : theme.getColor());
    }

    public static boolean isLinkColorSet(AppConfiguration.Theme theme) {
        return theme.getLinkColor() != null;
    }

    /**
     * These overloads take an explicit colour, so callers can reuse one already computed, for
     * example by calculateHighlightBackgroundColor.
     */
    public static GradientDrawable calculateHighlightBackground(AppConfiguration.Theme theme, int backgroundColor) {
        return calculateBackground(theme.getButtonsThemeConfig().getHighlight(), backgroundColor);
    }

    public static GradientDrawable calculateRegularBackground(AppConfiguration.Theme theme, int backgroundColor) {
        return calculateBackground(theme.getButtonsThemeConfig().getRegular(), backgroundColor);
    }


}
