/*
 * A Button docked at the left or right edge that bounces, slides off screen and then opens the
 * matching side drawer through a DrawerManager. setDrawerManager() must be called before hide(),
 * because hide() and the hide-end listener read the drawer manager and the direction it stores.
 * Calling hide() starts the hide animation only when no drawer is open. When that animation ends
 * and the button is still marked hidden, the drawer opens with the content view and show() slides
 * the button back in. When the drawer later closes, drawerListener collapses the content view and
 * notifies the grill listener.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import il.co.calrivia.mcdonalds.base.DrawerManager;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

public class BounceAndSlideButton extends Button {

	/**
	 * Durations are in milliseconds; one bounce leg lasts this long and reverses once, so the
	 * bounce takes 200 ms before the slide starts.
	 */
	private static final int BOUNCE_ANIMATION_DURATION = 100;
	private static final int SLIDE_ANIMATION_DURATION = 200;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CLOSED = 3;
	public static final int OPENED = 4;
	/**
	 * Fraction of the button's width used for the off-edge overhang, the padding and the bounce
	 * distance; for a 200 px wide button this is 20 px.
	 */
	public static final float PERCENT_TO_BOUNCE = 0.1f;
	/**
	 * Only LEFT selects left-side behaviour in the margins and animations; every other value takes
	 * the right-side path there.
	 */
	private int direction;
	private boolean isHidden;
	private DrawerManager drawerManager;
	private View view;
	private Animation.AnimationListener animListener;
	private OnGrillOptionMenuClosedListener grillClosedListener;
	private String bundleGroupName = "empty";
	private boolean isDrawerLocked;

	/**
	 * Passed to the drawer manager when a drawer opens and called back when it opens or closes.
	 */
	DrawerManager.DrawerFinishedActionListener drawerListener = new DrawerManager.DrawerFinishedActionListener() {

		@Override
		public void onDrawerLayoutOpened() {
			LoggingHelper.entering();
		}

		@Override
		public void onDrawerLayoutClosed() {
			LoggingHelper.entering();
			// A set grill listener requires the content view to be a GrillOptionsView, because the
			// cast below fails otherwise.
			if (grillClosedListener != null) {
				LoggingHelper.d("closing grill button");
				((GrillOptionsView) view).collapseExtraIngridientsLayoutIfNedded();
				grillClosedListener.onGrillOptionMenuClosed();
			}
		}

	};

	public BounceAndSlideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BounceAndSlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BounceAndSlideButton(Context context) {
		super(context);
	}

	/**
	 * Puts padding on the same side as the negative margin from setMargins(), so the content stays
	 * clear of the strip pushed past the edge; a 200 px button gets 20 px.
	 */
	protected void setPadding() {
		switch (direction) {
		case LEFT:
			setPadding(((int) (PERCENT_TO_BOUNCE * getWidth())), 0, 0, 0);
			break;

		case RIGHT:
			setPadding(0, 0, ((int) (PERCENT_TO_BOUNCE * getWidth())), 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Widens the button by the bounce fraction and pulls it past its edge by the same amount, so
	 * the bounce never shows a gap; at width 200 this gives width 220 and a margin of -20 on the
	 * docked side. Layout params of other types are left unchanged.
	 */
	protected void setMargins() {
		int width = this.getWidth();
		ViewGroup.LayoutParams layoutParams = getLayoutParams();

		if (layoutParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
			// The int cast truncates, so with a width of 205 the extra 20.5 px becomes width 225.
			params.width = (int) (width + (width * PERCENT_TO_BOUNCE));
			if (direction == LEFT) {
				params.setMargins((int) (-(PERCENT_TO_BOUNCE * width)), params.topMargin,
						params.rightMargin, params.bottomMargin);
			} else {
				params.setMargins(params.leftMargin, params.topMargin,
						(int) (-(PERCENT_TO_BOUNCE * width)), params.bottomMargin);
			}
			this.setLayoutParams(params);

		} else if (layoutParams instanceof android.widget.RelativeLayout.LayoutParams) {
			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;

			params.width = (int) (width + (width * PERCENT_TO_BOUNCE));
			if (direction == LEFT) {
				params.setMargins((int) (-(PERCENT_TO_BOUNCE * width)), params.topMargin,
						params.rightMargin, params.bottomMargin);
			} else {
				params.setMargins(params.leftMargin, params.topMargin,
						(int) (-(PERCENT_TO_BOUNCE * width)), params.bottomMargin);
			}
			this.setLayoutParams(params);

		} else if (layoutParams instanceof android.widget.TableRow.LayoutParams) {
			android.widget.TableRow.LayoutParams params = (TableRow.LayoutParams) layoutParams;

			params.width = (int) (width + (width * PERCENT_TO_BOUNCE));
			if (direction == LEFT) {
				params.setMargins((int) (-(PERCENT_TO_BOUNCE * width)), params.topMargin,
						params.rightMargin, params.bottomMargin);
			} else {
				params.setMargins(params.leftMargin, params.topMargin,
						(int) (-(PERCENT_TO_BOUNCE * width)), params.bottomMargin);
			}
			this.setLayoutParams(params);
		}
	}

	public void show() {
		LoggingHelper.entering();
		// The show animation plays only after a hide; the flag is cleared in every case.
		if (isHidden) {
			startShowAnimation();
		}
		isHidden = false;
	}

	private void startShowAnimation() {
		this.startAnimation(direction == LEFT ? getLeftShowAnimation() : getRightShowAnimation());
	}

	public void hide() {
		LoggingHelper.entering();
		// With a drawer already open, no animation runs, so no drawer is opened, but the button is
		// still marked hidden.
		if (!drawerManager.isDrawerOpened()) {
			startHideAnimation();
		}
		isHidden = true;
	}

	public boolean isHidden() {
		return isHidden;
	}

	private void startHideAnimation() {
		LoggingHelper.entering();
		AnimationSet animation = direction == LEFT ? getLeftHideAnimation() : getRightHideAnimation();
		// Keeps the button at its slid-off position after the set ends, until the show animation
		// replaces it.
		animation.setFillAfter(true);
		animation.setAnimationListener(getHideAnimationListener());
		this.startAnimation(animation);
	}

	private Animation.AnimationListener getHideAnimationListener() {
		// Built once and reused for every hide animation.
		if (animListener == null) {
			animListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					LoggingHelper.entering(getText().toString());
					// Skips opening the drawer if show() cleared the flag while the animation was
					// running.
					if (isHidden()) {
						if (direction == RIGHT) {
							drawerManager.openRightDrawer(view, isDrawerLocked, drawerListener);
						} else {
							drawerManager.openLeftDrawer(view, isDrawerLocked, drawerListener);
						}
						// Slides the button back in, because the drawer now covers that edge.
						show();
					}
				}
			};
		}
		return animListener;
	}

	private TranslateAnimation getRightShowAnimation() {
		// Starts one full button width off to the right and ends at the resting position.
		return getBounceOutAnimation(1.0f, 0.0f, 0.0f, 0.0f);
	}

	private TranslateAnimation getLeftShowAnimation() {
		// Starts one full button width off to the left and ends at the resting position.
		return getBounceOutAnimation(-1.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Setup the TranslateAnimation with parameter given. All params represent
	 * relative animations.
	 */
	private TranslateAnimation getBounceOutAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
				Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
		animation.setDuration(SLIDE_ANIMATION_DURATION);
		return animation;
	}

	protected AnimationSet getRightHideAnimation() {
		LoggingHelper.entering();

		TranslateAnimation bounceLeftAndBackAnimation = getBounceLeftAndBackAnimation();
		TranslateAnimation slideInRightAnimation = getSlideInRightAnimation();
		// The true argument makes both animations share the set's interpolator. The bounce takes
		// 0–200 ms and the slide takes 200–400 ms, so the whole set lasts 400 ms.
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		set.addAnimation(bounceLeftAndBackAnimation);
		set.addAnimation(slideInRightAnimation);

		return set;
	}

	protected AnimationSet getLeftHideAnimation() {
		LoggingHelper.entering();

		// Despite the variable names, the left-docked button bounces right, away from its edge,
		// then slides one width to the left.
		TranslateAnimation bounceLeftAndBackAnimation = getBounceRightAndBackAnimation();
		TranslateAnimation slideInRightAnimation = getSlideInLeftAnimation();

		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		set.addAnimation(bounceLeftAndBackAnimation);
		set.addAnimation(slideInRightAnimation);

		return set;
	}

	private TranslateAnimation getSlideInRightAnimation() {
		return getSlideAnimation(0, 1.0f, 0, 0);
	}

	private TranslateAnimation getSlideInLeftAnimation() {
		return getSlideAnimation(0, -1.0f, 0, 0);
	}

	/**
	 * @return relative to self animation
	 */
	private TranslateAnimation getSlideAnimation(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
				Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);

		animation.setDuration(SLIDE_ANIMATION_DURATION);
		// The offset equals the full bounce time (two 100 ms legs), so the slide starts only after
		// the bounce has returned.
		animation.setStartOffset(SLIDE_ANIMATION_DURATION);
		return animation;
	}

	private TranslateAnimation getBounceLeftAndBackAnimation() {
		return getBounceAnimation(0, -PERCENT_TO_BOUNCE, 0, 0);
	}

	private TranslateAnimation getBounceRightAndBackAnimation() {
		return getBounceAnimation(0, PERCENT_TO_BOUNCE, 0, 0);
	}

	private TranslateAnimation getBounceAnimation(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
				Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);

		// One repeat in REVERSE mode plays the bounce out and then back, ending where it started.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setDuration(BOUNCE_ANIMATION_DURATION);
		return animation;
	}

	public void setDrawerManager(DrawerManager darwerManager, int direction) {
		// Defaults the drawer to unlocked.
		setDrawerManager(darwerManager, direction, false);
	}

	public void setDrawerManager(DrawerManager darwerManager, int direction, boolean isDrawerLocked) {
		LoggingHelper.d("is locked?" + isDrawerLocked);
		this.direction = direction;
		drawerManager = darwerManager;
		this.isDrawerLocked = isDrawerLocked;
		setButtonParams();
	}

	private void setButtonParams() {
		// Posted so that the margins and padding are computed after layout; before layout
		// getWidth() returns 0, which would leave the size unchanged and the margins at zero.
		post(new Runnable() {

			@Override
			public void run() {
				setMargins();
				setPadding();
			}
		});
	}

	public int getDirection() {
		return direction;
	}

	public boolean isDrawerLocked() {
		return isDrawerLocked;
	}

	public View getContentView() {
		return view;
	}

	public void setContentView(View view) {
		this.view = view;
	}

	public OnGrillOptionMenuClosedListener getGrillClosedListener() {
		return grillClosedListener;
	}

	public void setGrillClosedListener(OnGrillOptionMenuClosedListener grillClosedListener) {
		this.grillClosedListener = grillClosedListener;
	}

	public String getBundleGroupName() {
		// The group name is logged on every read and write; it defaults to "empty" until it is
		// set.
		LoggingHelper.d(bundleGroupName);
		return bundleGroupName;
	}

	public void setBundleGroupName(String bundleGroupName) {
		LoggingHelper.d(bundleGroupName);
		this.bundleGroupName = bundleGroupName;
	}

	/**
	 * Called from drawerListener after the drawer closes and the grill view has been collapsed.
	 */
	public interface OnGrillOptionMenuClosedListener {
		public void onGrillOptionMenuClosed();
	}

}
