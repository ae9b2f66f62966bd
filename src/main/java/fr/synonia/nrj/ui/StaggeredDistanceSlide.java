/*
 * A Visibility transition that slides appearing views up from below the scene root and slides
 * disappearing views down past it. The travel distance is the root's height plus the view's
 * on-screen y multiplied by spread, so lower views start or end farther away and the motion looks
 * staggered. While a view animates, its ancestors' clipping is switched off; it is switched back
 * when the animation ends.
 */
package fr.synonia.nrj.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import fr.synonia.nrj.R;
import fr.synonia.nrj.utils.TransitionUtils;

import java.util.List;

@SuppressLint("NewApi")
public class StaggeredDistanceSlide extends Visibility {

    public StaggeredDistanceSlide() {
    }

    private Animator slideAnimator(final View view, float startY, float endY) {
        // ofFloat is given only the end value, so it starts from the current translation; setting
        // startY first is what places the view at the start of its travel.
        view.setTranslationY(startY);
        final List clipping = TransitionUtils.setAncestralClipping(view, false);
        Animator anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, endY);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands back the list that setAncestralClipping returned when the animation
                // started.
                TransitionUtils.restoreAncestralClipping(view, clipping);
            }
        });
        return anim;
    }

    /**
     * Multiplier on the view's screen y. The default 1 adds the full y, and 0 gives every view a
     * distance equal to the root height alone.
     */
    private int spread = 1;

    @Keep
    public StaggeredDistanceSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredDistanceSlide);
        // Reads index 0 of the StaggeredDistanceSlide styleable and keeps 1 when the attribute is
        // absent.
        spread = a.getInteger(0, spread);
        a.recycle();
    }

    public int getSpread() {
        return spread;
    }

    public void setSpread(int spread) {
        this.spread = spread;
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                             TransitionValues endValues) {
        final int[] screenLocation = (int[]) endValues.values.get("android:visibility:screenLocation");
        // Root height 1000, view at screen y 300 and spread 2 give a start of 1000 + 600 = 1600
        // below, animating to 0.
        return slideAnimator(view, sceneRoot.getHeight() + screenLocation[1] * spread, 0);
    }


    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues,
                                TransitionValues endValues) {
        // The screen location is read from startValues under the key Visibility uses to record it.
        final int[] screenLocation = (int[]) startValues.values.get("android:visibility:screenLocation");
        // Runs in the opposite direction: from 0 out to the same distance, measured from the
        // location before the view disappeared.
        return slideAnimator(view, 0, sceneRoot.getHeight() + screenLocation[1] * spread);
    }
}
