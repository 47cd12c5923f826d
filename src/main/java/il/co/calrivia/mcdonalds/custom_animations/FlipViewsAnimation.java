package il.co.calrivia.mcdonalds.custom_animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.interfaces.Callback;

/**
 * flip views is the equivalent for flip cards animation, this class is flipping card from first
 * view to second view.<br>
 * it is done by animating the first view to the middle and then the second view from the middle.<br>
 * notice that end of the first half of the animation and the start of the second half of the animation
 * is very important to happen together. without that the fact that the views are changing will be visible.<br>
 * for that reason there is use of the onAnimationEnd and in it making sure that the before view
 * will be invisible and second view will be visible.
 */
public class FlipViewsAnimation {

    private View firstView;
    private View secondView;
    private ViewGroup parentView;

    /**
     * Building the object starts the flip right away. The callback is accepted but never called.
     */
    public FlipViewsAnimation(ViewGroup parent, View first, View second, Callback onFinishAnimation) {
        this.firstView = first;
        this.secondView = second;
        this.parentView = parent;

        startFlip();
    }

    private void startFlip() {
        secondView.setVisibility(View.INVISIBLE);
        // The second view is added hidden so it is already laid out when the first half ends.
        parentView.addView(secondView);
        Animation anim = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.to_middle);
        anim.setAnimationListener(getToMiddleListener());
        firstView.startAnimation(anim);
    }

    private Animation.AnimationListener getToMiddleListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first view is hidden in the same callback that ends its animation. The
                // second half starts on the next frame so the swap does not show.
                firstView.setVisibility(View.INVISIBLE);
                firstView.post(new Runnable() {
                    @Override
                    public void run() {
                        secondView.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.from_middle);
                        secondView.startAnimation(anim);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }
}
