/*
 * Builds one ViewPager page per scratch game, each with a prize image, a valid-until line and,
 * when a scratch surface drawable exists, a scratch overlay. instantiateItem inflates the page,
 * adds the overlay, fills in the prize, and attaches the page to the container. Scratching reports
 * a fraction of the surface cleared. Once that passes the configured percent, the overlay fades
 * out over two seconds. The prize layout appears when the fade starts, and the listener is told
 * the game is finished when the fade ends. Because getItemPosition always reports POSITION_NONE, a
 * data-set change recreates every page.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.ScratchView;
import il.co.calrivia.mcdonalds.data.ScratchData;
import il.co.calrivia.mcdonalds.data.ScratchGame;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.utils.ScreenUtils;

import java.util.List;

public class ScratchGamePagerAdapter extends PagerAdapter {
    private App app;
    private List<ScratchGame> scratchGames;
    private ScratchData scratchData;
    private LayoutInflater inflater;
    /**
     * May be null; onAnimationEnd checks it before notifying.
     */
    private OnScratchFinishListener onScratchFinish;

    public ScratchGamePagerAdapter(App app, ScratchData scratchData, OnScratchFinishListener onScratchFinish) {
        this.app = app;
        this.scratchData = scratchData;
        this.onScratchFinish = onScratchFinish;
        // The game list is taken once at construction, so the page count follows this list object.
        this.scratchGames = scratchData.getScratchGames();
        inflater = LayoutInflater.from(app);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewGroup itemLayout = (ViewGroup)inflateLayout();
        ScratchGame scratchGame = scratchGames.get(position);
        addScractchView(scratchGame, itemLayout);
        setCompesation(scratchGame, itemLayout);
        // The inflated page is both attached and returned as the page key; isViewFromObject
        // compares by identity, and destroyItem removes that same view.
        container.addView(itemLayout);
        return itemLayout;
    }

    private void setCompesation(ScratchGame scratchGame, ViewGroup itemLayout) {
        setCompesationImage(scratchGame, itemLayout);
        setCompesationUntil(scratchGame, itemLayout);
    }

    private void setCompesationImage(ScratchGame scratchGame, ViewGroup itemLayout) {
        ImageView compesationImage = (ImageView)itemLayout.findViewById(R.id.compesationImage);
        compesationImage.setImageDrawable(scratchGame.getScratchDrawable());
        compesationImage.setLayoutParams(
                getCompensationImageLayoutParams(scratchGame.getScratchDrawable(),
                        compesationImage.getLayoutParams())
        );
    }

    private ViewGroup.LayoutParams getCompensationImageLayoutParams(Drawable scratchDrawable, ViewGroup.LayoutParams layoutParams) {
        // Scales the drawable's intrinsic size by the device density. For example, an intrinsic
        // width of 100 at density 2.0 gives 200 pixels.
        layoutParams.width = (int)(scratchDrawable.getIntrinsicWidth() * ScreenUtils.INSTANCE.getDeviceDensity(app));
        layoutParams.height = (int)(scratchDrawable.getIntrinsicHeight() * ScreenUtils.INSTANCE.getDeviceDensity(app));
        return layoutParams;
    }

    private void setCompesationUntil(ScratchGame scratchGame, ViewGroup itemLayout) {
        // Formats the game's expiry, given in milliseconds, into a date string, which is shown
        // after the translated valid-until label with a space between them.
        String toDisplay = TimeManager.Companion.getInstance().getTimeDate(scratchGame.getActiveUntiInmili());
        String scratchImageValidUntil = app.
                getTranslators().getScratchGameTranslate().getCompoesationValidUntil();
        TextView validDate = (TextView)itemLayout.findViewById(R.id.compesationActiveUtil);
        validDate.setText(scratchImageValidUntil + " " + toDisplay );
    }

    private void addScractchView(final ScratchGame scratchGame,final ViewGroup itemLayout) {
        ViewGroup scratchGameLayout = (ViewGroup)itemLayout.findViewById(R.id.scratchGameLayout);

        // Games already finished have their scratch container hidden, but the overlay below is
        // still added to it.
        scratchGameLayout.setVisibility(scratchGame.isScrachFinished() ? View.GONE : View.VISIBLE);

        if (scratchData.getScratchDrawable() != null){
            // The stroke width is the finger size times 32. For example, a finger size of 2 gives
            // 64.
            int mScratchWidth = scratchData.getScratchFingerSize() * 32;

            final ScratchView mScratchView = new ScratchView(app);
            final RelativeLayout.LayoutParams mViewLayoutParams = initScratchView(mScratchWidth, mScratchView);

            addScratchCallBack(scratchGame, mScratchView, itemLayout);
            scratchGameLayout.addView(mScratchView, mViewLayoutParams);
        }
    }

    private RelativeLayout.LayoutParams initScratchView(int mScratchWidth, ScratchView mScratchView) {
        mScratchView.setScratchSurfaceDrawable(scratchData.getScratchDrawable());
        mScratchView.setScratchWidth(mScratchWidth);

        // The overlay fills its parent in both directions, covering the whole scratch area.
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    private void addScratchCallBack(final ScratchGame scratchGame, final ScratchView mScratchView, final ViewGroup itemLayout) {
        mScratchView.setOnScratchCallback(new ScratchView.OnScratchCallback() {
            @Override
            public void onScratch(float perc, float mArea) {
                onScratchFinish(scratchGame, mScratchView, perc, itemLayout);
            }
        });
    }

    private void onScratchFinish(final ScratchGame scratchGame, ScratchView mScratchView, float perc, ViewGroup itemLayout) {
        // perc is treated as a fraction, so it is scaled to a percent before the strict
        // comparison. For example, 0.6 gives 60, which passes a threshold of 50; exactly 50 does
        // not.
        if (perc * 100 > scratchData.getScratchGamePercent()) {
            fadeOutScratchView(scratchGame, mScratchView, itemLayout);
        }
    }

    private void fadeOutScratchView(final ScratchGame scratchGame, final ScratchView mScratchView, final ViewGroup itemLayout) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(2000);
        mScratchView.startAnimation(fadeOut);
        // Disables the overlay as the fade begins.
        mScratchView.setEnabled(false);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the prize layout as soon as the fade starts, so it shows through the
                // fading overlay.
                itemLayout.findViewById(R.id.compesationLayout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the overlay from layout once it is fully transparent, then reports the
                // finished game.
                mScratchView.setVisibility(View.GONE);

                if (onScratchFinish != null){
                    onScratchFinish.onScratchFinish(scratchGame);
                }

            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View inflateLayout() {
        return inflater.inflate(R.layout.scratch_page_item, null);
    }

    @Override
    public int getCount() {
        return scratchGames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    public interface OnScratchFinishListener {
        void onScratchFinish(ScratchGame scratchGame);
    }


}
