/*
 * expand measures the view at its parent's width to learn its natural height, then grows it from 1
 * pixel to that height. collapse shrinks it from its current measured height toward 0 and then
 * hides it. Both end by setting the height back to WRAP_CONTENT so later content changes can
 * resize the view.
 */
package com.teltevo.talleralphalite.utility;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Height animations that show (expand) or hide (collapse) a view. */
public class AnimationUtil {

    public static void expand(final View v, int duration) {
        // Uses the parent's current width, so the parent must already be laid out for the measured
        // height to be right.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation tr) {
                // At t = 1 the height returns to WRAP_CONTENT. Before that it is target * t, never
                // below 1, so target 200 at t 0.25 gives 50.
                v.getLayoutParams().height = t == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int) (target * t));
                v.requestLayout();
            }
        };
        a.setDuration(duration);
        v.startAnimation(a);
    }

    public static void collapse(final View v, int duration) {
        // Takes the last measured height, so the view must have been laid out at least once.
        final int initial = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation tr) {
                if (t == 1) {
                    // GONE is set only at the end so that the shrinking stays visible until it
                    // finishes.
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    v.getLayoutParams().height = initial - (int) (initial * t);
                }
                v.requestLayout();
            }
        };
        a.setDuration(duration);
        v.startAnimation(a);
    }
}
