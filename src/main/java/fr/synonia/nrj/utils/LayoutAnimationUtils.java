/*
 * Animates a container's height to show or hide it. Both methods first clear the text of EditText
 * children placed directly in the group. They then run an Animation that rewrites the layout
 * height on each frame and requests a new layout. The duration in milliseconds equals the height
 * in dp, so 300 px at density 2 takes 150 ms.
 */
package fr.synonia.nrj.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;

public class LayoutAnimationUtils {

    public static void collapse(final ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }

        // Uses the height from the last measure pass, so the group should already be laid out.
        final int initialHeight = group.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    group.setVisibility(View.GONE);
                } else {
                    // Height shrinks linearly: 400 px a quarter of the way in gives 400 - 100 =
                    // 300 px.
                    group.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    group.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration((int) (initialHeight / group.getContext().getResources().getDisplayMetrics().density));
        group.startAnimation(anim);
    }

    public static void expand(final ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }

        // Measures at the parent's exact width with unbounded height to learn the full natural
        // height before the group is shown.
        group.measure(View.MeasureSpec.makeMeasureSpec(((View) group.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = group.getMeasuredHeight();

        // Starting from zero height keeps the group from appearing at full size when made visible.
        group.getLayoutParams().height = 0;
        group.setVisibility(View.VISIBLE);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end it switches to WRAP_CONTENT so later content changes can resize the
                // group.
                group.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (initialHeight * interpolatedTime);
                group.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration((int) (initialHeight / group.getContext().getResources().getDisplayMetrics().density));
        group.startAnimation(anim);
    }
}
