/*
 * Replaces one child of a ViewGroup with another through two chained translate animations, and can
 * play the swap backwards. start() adds the incoming view hidden, then posts the fall; once the
 * outgoing view has slid down by the fraction that puts its top at the parent's bottom, it is
 * hidden and removed, and the incoming view drops from above into its place with a bounce. The end
 * of the bounce clears both animations and passes the parent to the callback. reverse() raises the
 * incoming view out through the top, then re-adds the outgoing view and slides it back up from
 * below.
 */
package il.co.calrivia.mcdonalds.custom_animations;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import il.co.calrivia.mcdonalds.interfaces.Callback;
import il.co.calrivia.utils.LoggingHelper;

/**
 * when this kind of animation is completed it means that we want the user to see that:
 * the first view fell to the bottom of its parent.
 * then it was replaced by the second view.
 * the second view then bounces into place
 */

public class FallAndBounceAnimation {

    /**
     * Outgoing view; removed from the parent after it falls and re-added by reverse.
     */
    private View falling;
    /**
     * Incoming view; added hidden by start and removed again by reverse.
     */
    private View bouncing;
    private ViewGroup parent;
    /**
     * Durations in milliseconds; the fall duration also times both halves of reverse.
     */
    private static final int FALLING_DURATION = 750;
    private static final int BOUNCING_DURATION = 750;
    /**
     * May be null, in which case the end of the bounce only clears the animations.
     */
    private Callback onFinishAnimationCallback;

    public FallAndBounceAnimation(ViewGroup parent, View fallingView, View bouncingView, Callback onFinishAnimation) {
        this.onFinishAnimationCallback = onFinishAnimation;
        this.parent = parent;
        falling = fallingView;
        bouncing = bouncingView;
    }

    public void start() {
        addBouncingViewToParent();
        startSequentalAnimation();
    }

    //first we add the bouncing view to the parent but we need it to be hidden until falling view
    //disappeared,
    private void addBouncingViewToParent() {
        bouncing.setVisibility(View.INVISIBLE);
        parent.addView(bouncing);
    }

    private void startSequentalAnimation() { //this method calls  private void startFallingAnim()
        // Handler() binds to the calling thread's looper, so start must run on a thread that has
        // one, such as the UI thread; posting moves the fall to a later pass of the message loop
        // instead of running it inside the call that added the view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startFallingAnim();
            }
        });
    }

    private void startFallingAnim() {
        Animation anim = getFallingAnimation();
        anim.setAnimationListener(fallingAndBouncingAtEnd());
        falling.startAnimation(anim);
    }

    private Animation.AnimationListener fallingAndBouncingAtEnd() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startNextAnimation(); //start next animation which is BOUNCING

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        return listener;
    }

    protected void startNextAnimation() {
        // Hidden at once because the fall sets no fill-after, so without this the view would be
        // drawn back at its start spot when the animation ends.
        falling.setVisibility(View.INVISIBLE);
        // Removal and the bounce are posted so they run after this animation callback returns
        // rather than inside it.
        bouncing.post(new Runnable() {
            @Override
            public void run() {
                parent.removeView(falling);
                bouncing.setVisibility(View.VISIBLE);
                startBouncingAnimation();
            }
        });
    }

    protected void startBouncingAnimation() {
        Animation anim = getBouncingAnimation();
        anim.setAnimationListener(getBouncingAnimationListener());
        bouncing.startAnimation(anim);
    }

    private Animation.AnimationListener getBouncingAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //need to clear the animation or the view will return to the original start position
                falling.clearAnimation();
                bouncing.clearAnimation();
                if (onFinishAnimationCallback != null) {
                    // Receives the parent, which now holds the bouncing view in place of the
                    // falling one.
                    onFinishAnimationCallback.onFinish(parent);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private Animation getFallingAnimation() {
        Rect parentBounds = new Rect();
        Rect buttonBounds = new Rect();
        parent.getHitRect(parentBounds);
        falling.getHitRect(buttonBounds);
        LoggingHelper.d("parent -> " + parentBounds.toShortString());
        LoggingHelper.d("button -> " + buttonBounds.toShortString());

        //notice we are using float because its possible that part of the view is out side the screen,
        // so the position can be negative
        float percentOfButtonRelativeToParent = 1f - ((float)(buttonBounds.top) / (float)parentBounds.bottom);
        LoggingHelper.d("percentOfButtonRelativeToParent -> " + percentOfButtonRelativeToParent);

        // toYDelta is a fraction of the parent's height: with the parent spanning 0..1000 and the
        // view's top at 600, the fraction is 1 - 600/1000 = 0.4, a 400 px drop that brings the
        // view's top to the parent's bottom; a negative top gives a fraction above 1.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, percentOfButtonRelativeToParent);
        anim.setDuration(FALLING_DURATION);
        // The accelerating interpolator makes the drop speed up like a fall.
        anim.setInterpolator(new AccelerateInterpolator(1.5f));
        return anim;
    }

    private Animation getBouncingAnimation() {
        Rect parentBounds = new Rect();
        Rect buttonBounds = new Rect();
        parent.getHitRect(parentBounds);
        bouncing.getHitRect(buttonBounds);
        LoggingHelper.d("parent -> " + parentBounds.toShortString());
        LoggingHelper.d("button -> " + buttonBounds.toShortString());

        // Fraction from the parent's top to the view's bottom: with the parent spanning 0..1000
        // and the view's bottom at 300 it is 0.3, so the bounce starts 300 px up with the view's
        // bottom on the parent's top edge and ends at its laid-out place.
        float percentToTopOfParent = ((float)(buttonBounds.bottom - parentBounds.top) / (float)parentBounds.bottom);
        LoggingHelper.d("percentToTopOfParent -> " + percentToTopOfParent);

        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -percentToTopOfParent, Animation.RELATIVE_TO_PARENT, 0);
        anim.setDuration(BOUNCING_DURATION);
        anim.setInterpolator(new BounceInterpolator());
        return anim;
    }

    /**
     * Expects start to have finished, because the falling view must already be out of the parent:
     * adding a view that still has a parent throws IllegalStateException.
     */
    public void reverse() {
        Animation anim = getUpAnimation();
        anim.setAnimationListener(getUpAnimationListener());
        bouncing.startAnimation(anim);
    }

    private Animation.AnimationListener getUpAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startSecondViewReverseAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    protected void startSecondViewReverseAnimation() {
        // The falling view was removed in startNextAnimation and is re-added here; measuring and
        // sliding are posted to run after this add.
        parent.addView(falling);
        falling.post(new Runnable() {
            @Override
            public void run() {
                // Until this removal, the raised bouncing view stays drawn above the top only
                // through its fill-after.
                parent.removeView(bouncing);
                Animation anim = getSecondViewReverseAnimation();
                falling.setVisibility(View.VISIBLE);
                falling.startAnimation(anim);
            }
        });
    }

    private Animation getSecondViewReverseAnimation() {
        Rect parentBounds = new Rect();
        Rect buttonBounds = new Rect();
        parent.getHitRect(parentBounds);
        falling.getHitRect(buttonBounds);
        LoggingHelper.d("parent -> " + parentBounds.toShortString());
        LoggingHelper.d("button -> " + buttonBounds.toShortString());


        //notice we are using float because its possible that part of the view is out side the screen,
        // so the position can be negative
        float percentOfButtonRelativeToParent = 1f - ((float)(buttonBounds.top) / (float)parentBounds.bottom);

        LoggingHelper.d("percentOfButtonRelativeToParent -> " + percentOfButtonRelativeToParent);

        // The fraction is the same as in the fall but is now the start offset, so the view rises
        // from the parent's bottom into place; no interpolator is set, leaving the animation's
        // default.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, percentOfButtonRelativeToParent, Animation.RELATIVE_TO_PARENT, 0);
        anim.setDuration(FALLING_DURATION);
        return anim;
    }

    private Animation getUpAnimation() {
        Rect parentBounds = new Rect();
        Rect buttonBounds = new Rect();
        parent.getHitRect(parentBounds);
        bouncing.getHitRect(buttonBounds);

        //notice we are using float because its possible that part of the view is out side the screen,
        // so the position can be negative
        float percentOfButtonRelativeToParent = ((float)(buttonBounds.bottom - parentBounds.top) / (float)parentBounds.bottom);

        LoggingHelper.d("percentOfButtonRelativeToParent -> " + percentOfButtonRelativeToParent);

        // Moves the view up by the view-bottom-to-parent-top fraction so it ends wholly above the
        // parent's top; fill-after holds it there until startSecondViewReverseAnimation removes
        // it.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -percentOfButtonRelativeToParent);
        anim.setDuration(FALLING_DURATION);
        anim.setFillAfter(true);
        return anim;
    }
}
