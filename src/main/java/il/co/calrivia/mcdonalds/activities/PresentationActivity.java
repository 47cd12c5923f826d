/*
 * Shows a swipeable set of presentation images, opened from the drawer or at startup, and ends
 * with RESULT_OK on every exit. onCreate reads the intent extras into a list of image URLs.
 * initView then builds one indicator dot per image, the pager, and the button texts and listeners.
 * The page-change listener calls updateIndicator on each selected page, which keeps the dots in
 * step with the pager. The continue and skip buttons also save whether the presentation is shown
 * again.
 */
package il.co.calrivia.mcdonalds.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.PresentationPagerAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseActivity;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.custom_views.ViewPagerCustomDuration;
import il.co.calrivia.mcdonalds.data.Presentation;
import il.co.calrivia.mcdonalds.data.PresentationImage;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;

import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.PresentationTranslate;

public class PresentationActivity extends McdonaldsBaseActivity
{
    public static final String PRESENATION_OBJECT_KEY = "presenationObjectKey";
    public static final String WHAT_NEW_APP_PRESENATION_OBJECT_KEY = "whatNewAppPresenationObjectKey";
    public static final String IS_FIRST_TIME_STARTUP_APPLICATION = "isFirstTimeStartupApplication";
    public static final String IS_COMING_FROM_DRAWER_KEY = "isComingFromDrawerKey";
    public static final int START_ACTIVITY_REQUEST_CODE = 2000;
    private InmanageTextView continueButton, skipButton;
    private LinearLayout layoutBottom, pagerIndicatorsLayout;
    private Presentation presentation, whatNewAppPresentation;
    private ViewPagerCustomDuration presentationViewPager;
    private List<String> images;
    private boolean isComingFromDrawer;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadDataFromBundle();

        initView();
    }

    @Override
    public void initLayout()
    {
        // Uses the left-to-right layout when the time manager's isLTR is true.
        if (app().getTimeManager().isLTR())
            setContentView(R.layout.activity_presentation_ltr);
        else
            setContentView(R.layout.activity_presentation);
    }

    /**
     * The presentation extra is needed for first-time use, and the what's-new extra whenever
     * first-time use is false, because its image list is read then.
     */
    private void loadDataFromBundle()
    {
        isComingFromDrawer = getIntent().getBooleanExtra(IS_COMING_FROM_DRAWER_KEY, false);
        presentation = (Presentation) getIntent().getSerializableExtra(PRESENATION_OBJECT_KEY);
        whatNewAppPresentation = (Presentation) getIntent().getSerializableExtra(WHAT_NEW_APP_PRESENATION_OBJECT_KEY);

        boolean isFirstTimeUse = getIntent().getBooleanExtra(IS_FIRST_TIME_STARTUP_APPLICATION, false);

        images = new ArrayList<>();
        // First-time use, or an empty what's-new list, gives one image: the presentation link.
        // Otherwise each image path is appended to the media URL. Either way images holds at least
        // one entry, which the indicator code relies on.
        if ((isFirstTimeUse) || (whatNewAppPresentation.getImages().isEmpty())) {
            //use the presentation link
            images.add(presentation.getLinkToPresentation());
        } else{
            if (!whatNewAppPresentation.getImages().isEmpty()) {
                final String baseUrl = app().getCurrentSessionData().
                        getGeneralDeclarationResponse().getMediaUrl();

                for (PresentationImage image : whatNewAppPresentation.getImages()) {
                    images.add(baseUrl + image.getPath());
                }
            }
        }

        if (isComingFromDrawer)
            AnalyticsManager.getInstance(app()).sendEventToAnalytics("tutorial_begin", null, null, null);
        else
            AnalyticsManager.getInstance(app()).sendEventToAnalytics("app_open", null, null, null);

    }

    private void initView()
    {
        continueButton = findViewById(R.id.continueButton);
        skipButton = findViewById(R.id.skipButton);
        layoutBottom = getLinearLayout(null, R.id.layoutBottom);
        // From the drawer the continue and skip buttons are hidden.
        layoutBottom.setVisibility(isComingFromDrawer ? View.GONE : View.VISIBLE);
        // Indicators must exist before initViewPager, which calls updateIndicator and takes the
        // remainder by their count.
        initPagerIndicatiors();
        initViewPager();
        fillTexts();

        initListeners();
    }

    private void initPagerIndicatiors() {
        pagerIndicatorsLayout = getLinearLayout(null, R.id.pagerIndicatorLayout);
        pagerIndicatorsLayout.removeAllViews();

        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.radio_btn_off);
            pagerIndicatorsLayout.addView(imageView);
        }

        // INVISIBLE rather than GONE, so a single image keeps the row's space.
        pagerIndicatorsLayout.setVisibility(images.size() == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    private void initViewPager()
    {
        presentationViewPager = findViewById(R.id.presentationViewPager);
        presentationViewPager.setScrollDurationFactor(6);
        PresentationPagerAdapter adapter = new PresentationPagerAdapter(activity(), images);
        presentationViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i) {
                updateIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        // Outside the drawer this starts at the last page, so the pager and the indicator agree.
        // In the first-use fallback images has size 1, so the index is 0.
        int index = isComingFromDrawer ? 0 : images.size() - 1;

        presentationViewPager.setAdapter(adapter);
        // Keeps up to the adapter's count of pages alive on each side, so pages are not destroyed
        // and reloaded while swiping.
        presentationViewPager.setOffscreenPageLimit(adapter.getCount());
        presentationViewPager.setCurrentItem(index);
        presentationViewPager.setPagingEnabled(images.size() > 1);
        // Called directly because selecting the page already shown, such as index 0, fires no
        // onPageSelected.
        updateIndicator(index);
    }

    private void updateIndicator(int presentPosition) {
        // Wraps the position into the dot count; with 3 dots, position 4 marks dot 1. The count is
        // at least 1 because images is never empty.
        presentPosition %= pagerIndicatorsLayout.getChildCount();

        for (int i = 0; i < pagerIndicatorsLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) pagerIndicatorsLayout.getChildAt(i);
            imageView.setImageResource(R.drawable.radio_btn_off);
        }

        ImageView imageView = (ImageView) pagerIndicatorsLayout.getChildAt(presentPosition);
        imageView.setImageResource(R.drawable.radio_btn_on);
    }

    private void initListeners()
    {
        View.OnClickListener onButtonClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Continue saves true and skip saves false; both then close with RESULT_OK.
                boolean needToShowAgain = v.getId() == R.id.continueButton;
                app().saveNeedToShowPresentation(needToShowAgain);
                finishPresentaionActivity();
            }
        };

        continueButton.setOnClickListener(onButtonClick);
        skipButton.setOnClickListener(onButtonClick);
    }

    @Override
    public void onBackPressed()
    {
        // Back also closes with RESULT_OK, but saves no show-again choice.
        finishPresentaionActivity();
    }

    private void finishPresentaionActivity()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void fillTexts()
    {
        PresentationTranslate presentationTranslate = GetGeneralDeclarationResponse.getTranslators(this).getPresentationTranslate();
        continueButton.setText(presentationTranslate.getBtnContinue());
        skipButton.setText(presentationTranslate.getBtnSkipDontShowAgain());
    }

    @Override
    protected void onOptionsMenuClick()
    {

    }

    @Override
    public String getActivitySimpleName()
    {
        // Uses the runtime class, so a subclass reports its own name.
        return getClass().getSimpleName();
    }
}
