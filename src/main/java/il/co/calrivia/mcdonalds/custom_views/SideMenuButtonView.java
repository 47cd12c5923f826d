/*
 * A three-line menu icon that animates into an X and back each time it is clicked. init inflates
 * the layout, finds the three line views and installs a click listener that calls toggleAnimation.
 * isLinesVisible selects the direction, is passed to the optional listener and is then flipped, so
 * clicks alternate between the two animations. Turning into an X, the top and bottom lines first
 * slide toward the middle and then rotate in opposite directions while the middle line is hidden.
 * Turning back runs the same steps in reverse order and shows the middle line again.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;

public class SideMenuButtonView extends RelativeLayout {

    private View topLine;
    private View middleLine;
    private View bottomLine;
    /**
     * Durations are in milliseconds and the angle in degrees; being package-private, same-package
     * code can change them between toggles.
     */
    int translateDurrationAnimation = 1000;
    int rotationDurrationAnimation = 1000;
    int rotaionDegrees = 45;
    private OnClickListener onClickListener;
    private OnAnimationClickListener onAnimationClickListener;
    /**
     * True while the icon shows three lines, so the next click animates toward the X.
     */
    private boolean isLinesVisible = true;

    public SideMenuButtonView(Context context) {
        super(context);
        init(null);
    }

    public SideMenuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SideMenuButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.side_menu_button, this);
        initViewRefereance();
        initAttributes(attrs);
        onClickListener = view -> toggleAnimation();
        // A View holds one click listener, so a later setOnClickListener call from outside
        // replaces the toggling.
        setOnClickListener(onClickListener);
    }

    private void initAttributes(AttributeSet attrs) {
    }

    private void initViewRefereance() {
        topLine = findViewById(R.id.topLine);
        middleLine = findViewById(R.id.middleLine);
        bottomLine = findViewById(R.id.bottomtLine);
    }

    /**
     * The listener receives the state before it changes; isLinesVisible is then flipped, so the
     * next call animates the other way.
     */
    private void toggleAnimation() {
        if (isLinesVisible){
            startAminationToX();
        }
        else {
            startAnimationToLines();
        }
        if (onAnimationClickListener != null) {
            onAnimationClickListener.onAnimationToggle(this, isLinesVisible);
        }
        // Flipped only after both animations have started, so a quick second click reverses from
        // wherever the previous run left the lines.
        isLinesVisible = !isLinesVisible;
    }

    private void startAminationToX(){
        // The top line moves down by half its parent's height and the bottom line moves up by the
        // same amount. Both start at once, and the rotations wait for the translation to finish,
        // so the whole run takes 2000 ms with the default values.
        TranslateAnimation middleUpTranslateAnimation =
                createTranslateAnimation(0, 0.5f, translateDurrationAnimation, 0);
        TranslateAnimation middleDownTranslateAnimation =
                createTranslateAnimation(0, -0.5f, translateDurrationAnimation, 0);
        RotateAnimation rotateUP = createRotationAnimation(0, rotaionDegrees,
                0.5f, 0.5f, rotationDurrationAnimation, translateDurrationAnimation);
        RotateAnimation rotateDown =
                createRotationAnimation(0, rotaionDegrees * -1, 0.5f, 0.5f, rotationDurrationAnimation, translateDurrationAnimation);

        AnimationSet setUP = createSetAnimation(middleUpTranslateAnimation, rotateUP);
        AnimationSet setDown = createSetAnimation(middleDownTranslateAnimation, rotateDown);
        // This listener on the top line's slide hides the middle line when that slide ends.
        middleUpTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                middleLine.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        topLine.startAnimation(setUP);
        bottomLine.startAnimation(setDown);
    }
    private void startAnimationToLines(){

        // The delays are the reverse of startAminationToX: rotation starts at 0, and the slide
        // back begins after the rotation duration, so the lines unrotate before they separate.
        TranslateAnimation middleUpTranslateAnimation =
                createTranslateAnimation(0.5f,  0,translateDurrationAnimation, rotationDurrationAnimation);
        TranslateAnimation middleDownTranslateAnimation =
                createTranslateAnimation(-0.5f,0,translateDurrationAnimation, rotationDurrationAnimation);
        RotateAnimation rotateUP = createRotationAnimation(rotaionDegrees, 0,
                0.5f, 0.5f, rotationDurrationAnimation, 0);
        RotateAnimation rotateDown =
                createRotationAnimation(rotaionDegrees*-1, 0,
                        0.5f, 0.5f, rotationDurrationAnimation, 0);

        AnimationSet setUP = createSetAnimation(middleUpTranslateAnimation, rotateUP);
        AnimationSet setDown = createSetAnimation(middleDownTranslateAnimation, rotateDown);
        // The middle line reappears when the bottom line's rotation ends, before the lines slide
        // apart.
        rotateDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                middleLine.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        topLine.startAnimation(setUP);
        bottomLine.startAnimation(setDown);
    }
    private TranslateAnimation createTranslateAnimation(float fromY, float toY, int durration, int offset) {
        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        Animation.ABSOLUTE,
                        0,
                        Animation.ABSOLUTE,
                        0,
                        Animation.RELATIVE_TO_PARENT,
                        fromY,
                        Animation.RELATIVE_TO_PARENT,
                        toY);
        translateAnimation.setDuration(durration);
        // Fill-after keeps the end position, so the lines stay in the X shape after the animation
        // ends.
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(offset);
        return translateAnimation;
    }

    private AnimationSet createSetAnimation(Animation... as) {
        // Passing true makes the children share the set's interpolator, while each child keeps its
        // own duration and offset.
        AnimationSet animationSet = new AnimationSet(true);
        for (int i = 0; i < as.length; i++) {
            animationSet.addAnimation(as[i]);
        }
        animationSet.setFillAfter(true);
        return animationSet;
    }

    private RotateAnimation createRotationAnimation(
            float fromDegrees,
            float toDegrees,
            float pivotXValue,
            float pivotYValue,
            int duration,
            int offest) {
        // Pivots of 0.5 relative to the view itself rotate each line about its own centre.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setStartOffset(offest);
        return rotateAnimation;
    }

    public void setOnAnimationClickListener(OnAnimationClickListener listener) {
        this.onAnimationClickListener = listener;
    }

    public  interface OnAnimationClickListener {
        /**
         * checkBox receives this view, and isChecked is true when the lines were showing before
         * the click, meaning the icon is turning into an X.
         */
        void onAnimationToggle(View checkBox, boolean isChecked);
    }
}
