/*
 * Shows a pager of scratch games with a row of numbered indicators, counts how many games are
 * still unfinished, and tells a listener when all of them are done. onCreateView loads the
 * ScratchData from the app's summary deal manager and sets the counter to the number of games. A
 * game counts as done when the adapter reports its scratch finished or when the user presses the
 * right arrow on it. When the counter reaches zero, a two-second Timer posts a success callback on
 * the UI thread. onStop cancels a pending timer, and onDestroy reports false to the listener.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.ScratchGamePagerAdapter;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ViewPagerCustomDuration;
import il.co.calrivia.mcdonalds.data.ScratchData;
import il.co.calrivia.mcdonalds.data.ScratchGame;
import il.co.calrivia.mcdonalds.managers.SummeryDealManager;
import il.co.calrivia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import li.co.inmanage.mcdonalds.translate.ScratchGameTranslate;

public class ScratchGameFragment extends McdonaldsBaseFragment {


    private LinearLayout compensationNumberLayout;
    private HorizontalScrollView compensationNumberScroll;
    private TextView title;
    private ViewPagerCustomDuration compesationPager;
    private View nextScratchGameButton, previewScratchGameButton;
    private ScratchData scratchData;

    /**
     * Starts at the number of games and goes down once per game; the game's finished flag keeps
     * the same game from being counted twice.
     */
    private int scratchGameFinishCounter;
    private SummeryDealManager.OnScratchGamesFinishListener onFinishedScratchGamesListener;
    private Timer timer;
    /**
     * Sends scratch completions from the adapter into the same counter that the right arrow uses.
     */
    private ScratchGamePagerAdapter.OnScratchFinishListener onScratchFinish = new ScratchGamePagerAdapter.OnScratchFinishListener() {
        @Override
        public void onScratchFinish(ScratchGame scratchGame) {
            updateScratchCounter(scratchGame);
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initLayout(inflater, container);

        scratchData = app().getSummeryDealManager().getScratchData();
        // scratchData must be set here, before fillTexts, the indicator row and the pager read it.
        scratchGameFinishCounter = scratchData.getScratchGames().size();
        initView(view);
        initListeners();
        fillTexts();
        // The indicator row is built before the pager is set up, because onPageSelectedChanged(0,
        // 0) in pager setup reads indicator 0.
        initCompesationNumberLayout(view);
        initCompesationPager(view);

        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_scratch_game, container, false
        );
    }

    private void initView(View view) {
        title = getTextView(view, R.id.title);
        nextScratchGameButton = getImageView(view, R.id.rightArrow);
        previewScratchGameButton = getImageView(view, R.id.leftArrow);
        compensationNumberLayout = getLinearLayout(view, R.id.compensationNumberLayout);
        compensationNumberScroll = view.findViewById(R.id.compensationNumberScroll);
        compesationPager = view.findViewById(R.id.compesationPager);
    }

    private void initCompesationNumberLayout(View view) {
        int size = scratchData.getScratchGames().size();
        // One indicator is added per game, so a child's index in the row equals its page index;
        // the click handler depends on this.
        for (int i = 0; i < size; i++)
            compensationNumberLayout.addView(createCompensationNumberImage());
    }

    private View createCompensationNumberImage() {
        // The view is inflated without a parent, so its LinearLayout params and the 20dp right
        // margin are set on it explicitly.
        View image = LayoutInflater.from(activity()).inflate(R.layout.compensation_number_image, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = ScreenUtils.convertDpToPixel(activity(), 20);
        image.setLayoutParams(params);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped indicator's position in the row is the target page. Tapping an
                // indicator does not mark any game finished.
                int clickPageIndex = compensationNumberLayout.indexOfChild(v);
                moveToNextScrachGame(clickPageIndex);
            }
        });
        return image;
    }

    private void initCompesationPager(View view) {
        initScatchGameAdapter(view);
        compesationPager.setPagingEnabled(false);
        // Indicator 0 is highlighted directly to match the listener's lastSelectedPageIndex, which
        // also starts at 0.
        onPageSelectedChanged(0, 0);
        compesationPager.setCurrentItem(0);
        showPreviewNextButtons();
    }

    private void initScatchGameAdapter(View view) {
        // Reads the same ScratchData from the manager that onCreateView stored, so the pages line
        // up with the indicators and the counter.
        ScratchData barCode = app().getSummeryDealManager().getScratchData();
        ScratchGamePagerAdapter scanBarcodePagerAdapter = new ScratchGamePagerAdapter(app(), barCode, onScratchFinish);
        compesationPager.setAdapter(scanBarcodePagerAdapter);
    }

    private void updateScratchCounter(ScratchGame scratchGame) {
        // Only a game not yet marked finished lowers the counter. For example, with 3 games,
        // scratching game 0 sets it to 2, and pressing right on game 0 afterwards leaves it at 2.
        if (!scratchGame.isScrachFinished())
            scratchGameFinishCounter--;

        // This is checked on every call, not only right after a decrement.
        if (scratchGameFinishCounter == 0)
            startFinishScratchGamesTimer();

        scratchGame.setScrachFinished(true);
    }

    private void startFinishScratchGamesTimer() {
        // The field keeps the latest timer so that onStop can cancel it.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                finishScratchGamesTimer();
            }
        };
        // The task runs after 2000 ms on the Timer's own thread, not on the UI thread.
        timer.schedule(timerTask, 2000);
    }

    private void finishScratchGamesTimer() {
        // Switches to the UI thread before the listener is called.
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callToListener(true);
            }
        });
    }


    private void stopFinihsScratchGamesTimer() {
        // The timer is null until the last game is finished; cancel drops the pending task so no
        // success callback arrives after stop.
        if (timer != null)
            timer.cancel();
    }

    private void callToListener(boolean success) {
        // The listener is optional and is set only through setOnFinishedScratchGamesListener.
        if (onFinishedScratchGamesListener != null)
            onFinishedScratchGamesListener.onScratchGamesFinish(success);
    }


    protected void initListeners() {
        compesationPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previous page so that its indicator can be reset when a new page is
            // selected.
            private int lastSelectedPageIndex = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Asks the adapter to refresh before the indicators are updated for the new page.
                compesationPager.getAdapter().notifyDataSetChanged();
                onPageSelectedChanged(lastSelectedPageIndex, position);
                lastSelectedPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View.OnClickListener arrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows share this listener; the view id tells forward from back.
                boolean isNext = v.getId() == R.id.rightArrow;
                onNextScrachGameClick(isNext);
            }
        };

        nextScratchGameButton.setOnClickListener(arrowClickListener);
        previewScratchGameButton.setOnClickListener(arrowClickListener);
    }

    private boolean isMoreNext(int nextGameIndex) {
        // Direction comes from comparing the target with the current page. The code then checks
        // only that one more page exists that way. For example, on page 0 of 5, a target of 3
        // passes because page 1 exists.
        boolean isNextGame = nextGameIndex > compesationPager.getCurrentItem();
        return isNextGame ? hasMoreNextGame() : hasMorePreviewGame();
    }

    private boolean hasMoreNextGame() {
        int size = compesationPager.getAdapter().getCount();
        // This is the same as current < count - 1; with 3 pages, page 2 gives 3 <= 2, which is
        // false.
        return ((compesationPager.getCurrentItem() + 1) <= size - 1);
    }

    private boolean hasMorePreviewGame() {
        return (compesationPager.getCurrentItem() - 1) >= 0;
    }

    private void onNextScrachGameClick(boolean isNextGame) {
        int currentItem = compesationPager.getCurrentItem();
        int nextGameIndex = isNextGame ? currentItem + 1 : currentItem - 1;

        // Moving forward counts the current game as finished even if it was not scratched; moving
        // back counts nothing.
        if (isNextGame) {
            List<ScratchGame> scratchGames = scratchData.getScratchGames();
            // Uses the pager position as an index into the game list, relying on one page per
            // game.
            ScratchGame scratchGame = scratchGames.get(currentItem);
            updateScratchCounter(scratchGame);
        }
        moveToNextScrachGame(nextGameIndex);
    }

    private void moveToNextScrachGame(int nextGameIndex) {
        if (isMoreNext(nextGameIndex))
            compesationPager.setCurrentItem(nextGameIndex);
        // The arrows are refreshed even when the move was refused.
        showPreviewNextButtons();
    }

    private void showPreviewNextButtons() {
        int size = scratchData.getScratchGames().size();
        // With a single game, both arrows stay hidden; INVISIBLE keeps the space they take in the
        // layout.
        boolean hasMultipleGames = size > 1;

        boolean isNextShow = hasMoreNextGame() && hasMultipleGames;
        nextScratchGameButton.setVisibility(isNextShow ? View.VISIBLE : View.INVISIBLE);

        boolean isPreviewShow = hasMorePreviewGame() && hasMultipleGames;
        previewScratchGameButton.setVisibility(isPreviewShow ? View.VISIBLE : View.INVISIBLE);

    }

    private void onPageSelectedChanged(int previousPageIndex, int currentPageIndex) {
        // Skipped when there are no games, since getChildAt would return null.
        if (compensationNumberLayout.getChildCount() > 0) {
            ImageView previousPageImageView = (ImageView) compensationNumberLayout.getChildAt(previousPageIndex);
            ImageView currentPageImageView = (ImageView) compensationNumberLayout.getChildAt(currentPageIndex);

            // The previous indicator is reset before the current one is set, so when both indexes
            // are equal (as in the initial 0, 0 call), the indicator ends up selected.
            int imageId = R.drawable.unselected_compensation_number;
            previousPageImageView.setImageResource(imageId);

            imageId = R.drawable.selected_compensation_number;
            currentPageImageView.setImageResource(imageId);

            // scroll so the selected number is centered in the scroll view
            int calcScroll = currentPageImageView.getLeft() + (currentPageImageView.getWidth() / 2) - (compensationNumberScroll.getWidth() / 2);
            // Example: left 300, width 40, scroll view width 200 gives 300 + 20 - 100 = 220.
            compensationNumberScroll.smoothScrollTo(calcScroll,0);
        }
    }

    private void fillTexts() {
        int size = scratchData.getScratchGames().size();
        ScratchGameTranslate scratchGameTranslate = getTranslators().getScratchGameTranslate();
        String sizeStr = scratchData.getScratchGames().size() + "";
        // The count replaces "##" in the plural title; with 4 games, "##" becomes "4". The
        // single-game title is used when there is at most one game.
        String titleStr = scratchGameTranslate.getCompesationsTitle().replace("##", sizeStr);
        String compesationTitle = scratchGameTranslate.getCompesationTitle();
        title.setText(size > 1 ? titleStr : compesationTitle);
    }

    public void setOnFinishedScratchGamesListener(SummeryDealManager.OnScratchGamesFinishListener onFinishedScratchGamesListener) {
        this.onFinishedScratchGamesListener = onFinishedScratchGamesListener;
    }

    @Override
    public void onStop() {
        // The pending timer is cancelled before the base class stops.
        stopFinihsScratchGamesTimer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Reports false on every destroy, including after a success was already delivered.
        callToListener(false);
        super.onDestroy();
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }
}
