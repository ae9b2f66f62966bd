/*
 * Builds drawables: a copy of a resource tinted with a color resource, and a looping equalizer
 * animation made of randomly chosen frames.
 */
package fr.synonia.nrj.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;

import java.util.Random;

public class DrawableUtils {

    public static Drawable getDrawableTint(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Wrapping and mutating gives this drawable its own state, so the tint does not spread to
        // other users of the same resource.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorId));
        return drawable;
    }

    public static AnimationDrawable getEqualizeAnimationDrawable() {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        int[] drawableIds = {R.drawable.equalizer_frame_1, R.drawable.equalizer_frame_2, R.drawable.equalizer_frame_3, R.drawable.equalizer_frame_4, R.drawable.equalizer_frame_5, R.drawable.equalizer_frame_6};
        int random;
        // The bound is inclusive, so 101 frames of 100 ms each make a loop of about 10.1 seconds.
        for (int i = 0; i <= 100; i++) {
            // nextInt(6) yields 0 to 5, one index per frame resource.
            random = new Random().nextInt(6);
            Drawable drawable = ContextCompat.getDrawable(BaseApplication.Companion.getContext(), drawableIds[random]);
            animationDrawable.addFrame(drawable, 100);
        }
        animationDrawable.setOneShot(false);
        return animationDrawable;
    }

}
