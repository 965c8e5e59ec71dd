/*
 * Moves a ViewAnimator to its next child with a 300 ms horizontal slide, both views moving the
 * same way.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Slides a ViewAnimator to its other page.
 */
public class FlipHelper {
    public enum Direction { LEFT_RIGHT, RIGHT_LEFT }

    public static void flip(ViewAnimator animator, Direction direction) {
        // LEFT_RIGHT gives sign 1: the incoming view slides from one parent width left (-1) to 0,
        // and the outgoing view from 0 to +1, so both move right. RIGHT_LEFT mirrors this.
        float sign = direction == Direction.LEFT_RIGHT ? 1 : -1;
        animator.setInAnimation(slide(-sign, 0));
        animator.setOutAnimation(slide(0, sign));
        // The animations are set first because showNext uses the ones set at the time it is
        // called.
        animator.showNext();
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(300);
        return animation;
    }
}
