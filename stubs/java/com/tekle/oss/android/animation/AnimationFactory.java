/*
 * Stand-in for the maker's own fork of the AnimationFactory flip library, which is not served.
 * It has only what the app calls: flipTransition shows the ViewAnimator's other child.
 */
package com.tekle.oss.android.animation;

import android.content.Context;
import android.widget.ViewAnimator;

public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT
    }

    /** Shows the other of the animator's two children on the given background colour. */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction,
                                      Context context, int backgroundColor) {
        viewAnimator.setBackgroundColor(backgroundColor);
        viewAnimator.setDisplayedChild(viewAnimator.getDisplayedChild() == 0 ? 1 : 0);
    }
}
