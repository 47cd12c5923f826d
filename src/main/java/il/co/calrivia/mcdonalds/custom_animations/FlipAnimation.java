package il.co.calrivia.mcdonalds.custom_animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * flip animation is a flip effect between two views.<br>
 * you can tell if you want you animation to be forward or reverse and based on that we will do the
 * invert on rotation Y (so forward and reverse rotate to opposite sides).
 */
public class FlipAnimation extends Animation {

    private ViewGroup parent;
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;
    private Camera camera;

    public FlipAnimation(final ViewGroup parentView, View fromView, View toView) {
        this.parent = parentView;
        this.fromView = fromView;
        this.toView = toView;
        // 500 ms in total; each view is shown for half of it.
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void start() {
        // When fromView is already gone the pair has been flipped, so the roles and the direction
        // are swapped to flip back.
        if (fromView.getVisibility() == View.GONE) {
            reverse();
        }
        toView.setVisibility(View.INVISIBLE);
        // toView is added only when the parent has fewer than two children, so a pair that is
        // already attached is reused.
        if (parent.getChildCount() < 2) {
            parent.addView(toView);
        }
        // Posting waits for toView to be laid out before the parent animates.
        toView.post(new Runnable() {
            @Override
            public void run() {
                parent.startAnimation(FlipAnimation.this);
            }
        });
    }

    /**
     * calling reverse will tell the aimation to do the following:<br>
     *     1. rotate to the other side.<br>
     *     2. swap the from and to views locations.
     */
    public void reverse() {
        // Each call flips the direction and swaps the views, so calling it twice undoes it.
        forward = !forward; // do the rotation in reversed way
        // swap views so the animation will work correctly
        View temp = toView;
        toView = fromView;
        fromView = temp;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division: an odd width loses half a pixel on the pivot.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    /**
     * inorder for the perspective to be taken into account we are using the camera class, we are
     * asking him to rotate relative to the Y axis (meaning left to right).<br>
     * after we rotate we prepare the matrix to be set back to the Transformation, so we get back the
     * matrix and after we call the camera restore we start setting up the new matrix.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        //calculating the rotation. notice that when the interpolatedTime = 1 => rotate half a round (180 degrees)
        final float rotDegrees = (float) (interpolatedTime * Math.PI * 180 / Math.PI); // always roate from zero to the value

        // The rotation runs linearly from 0 to 180 degrees as interpolatedTime goes from 0 to 1;
        // the PI factors cancel out.
        float rotation = rotDegrees;
        if (interpolatedTime >= 0.5f) {
            //in case interpolatedTime >= 0.5f we know we are passed the middle
            //so now we start using the to view and using negative rotation
            //for the second part of the animation.
            rotation = rotDegrees - 180;
            // This runs on every frame of the second half, so both visibility changes are repeated
            // every frame.
            fromView.setVisibility(View.GONE);
            fromView.post(new Runnable() {
                @Override
                public void run() {
                    toView.setVisibility(View.VISIBLE);
                }
            });
        }

        // if the animation is reverse we will rotate to the other side
        // that is what actually makes it seem that does a front and back flip
        rotation = forward ? -rotation : rotation;

        // getting the matrix by reference from the transformation so changes will be reflected and
        // save current camera state to be able to restore it afterwards
        Matrix outMatrix = t.getMatrix();
        camera.save();

        //setting the camera to rotate to get the matrix
        camera.rotateY(rotation);
        camera.getMatrix(outMatrix);
        // The camera state is restored so the rotations do not add up from frame to frame.
        camera.restore();

        //move the rotation pivot to the center of the view
        outMatrix.preTranslate(-centerX, -centerY);
        outMatrix.postTranslate(centerX, centerY);
    }
}
