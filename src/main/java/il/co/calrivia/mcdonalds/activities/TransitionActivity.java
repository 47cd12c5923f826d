/*
 * Shows a transition page built from up to four TransitionData extras and closes itself after a
 * timer. onCreate runs a fixed order: loadDataFromBundle fills the data fields, initView looks up
 * the views, fillData applies text, colors and images, initListeners wires the close icon and
 * button, and startTransitionTimer schedules the automatic close. Each of the three exits goes
 * through finishTransitionActivity with RESULT_OK. Only a tap on the button text attaches a
 * KEY_DEEPLINK extra, and only when button data exists, so the caller can tell a deeplink tap from
 * a close or timeout by that extra.
 */
package il.co.calrivia.mcdonalds.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseActivity;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.data.TransitionData;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;

/**
 * Class responsible for transition screen.
 * It is responsible for displaying information like:
 * -title text
 * -content text and image
 * -button with deeplink to other screen
 * -background with option to set background color or image
 * The screen closes by itself when its timer runs out.
 */
public class TransitionActivity extends McdonaldsBaseActivity {

    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_BUTTON = "button";
    public static final String KEY_BACKGROUND = "background";
    public static final String KEY_DEEPLINK = "deeplink";
    public static final String KEY_TIMER = "timer";
    public static final String KEY_DEEPLINK_TYPE = "deeplink_type";

    //Views
    private ImageView ivTransitionClose, ivTransitionIcon, ivTransitionLogo, ivTransitionBackground;
    private InmanageTextView tvTransitionTitle, tvTransitionSubtitle, tvTransitionBtn;
    private RelativeLayout rlTransitionFragment;
    private LinearLayout llTransitionBtn;

    //Data
    private TransitionData title;
    private TransitionData content;
    private TransitionData button;
    private TransitionData background;

    /**
     * Delay in milliseconds before the screen closes on its own.
     */
    private int transitionExitTimer;

    @Override
    public void initLayout() {
        // Chooses the layout by text direction; both must provide every view id that initView
        // looks up.
        if (app().getTimeManager().isLTR()) {
            setContentView(R.layout.transition_fragment_ltr);
        } else {
            setContentView(R.layout.transition_fragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data must load before fillData reads it, and views must be found before fillData and
        // initListeners use them.
        loadDataFromBundle();
        initView();
        fillData();
        initListeners();
        startTransitionTimer();
    }

    private void fillData() {
        if (title != null) {
            // A null title text becomes an empty string; the text color is kept unless a non-empty
            // color string is given.
            tvTransitionTitle.setText(title.getContent() != null ? title.getContent() : "");
            if (title.getColor() != null && !title.getColor().isEmpty()) {
                // Color.parseColor throws IllegalArgumentException on a bad string such as "red1",
                // which crashes onCreate; only null and empty strings are skipped.
                tvTransitionTitle.setTextColor(Color.parseColor(title.getColor()));
            }
        }
        if (button != null) {
            tvTransitionBtn.setText(button.getContent() != null ? button.getContent() : "");

            if (button.getBackgroundColor() != null && !button.getBackgroundColor().isEmpty()) {
                llTransitionBtn.setBackgroundColor(Color.parseColor(button.getBackgroundColor()));
            }

            if (button.getColor() != null && !button.getColor().isEmpty()) {
                tvTransitionBtn.setTextColor(Color.parseColor(button.getColor()));
            }

            // A missing or empty button label hides the whole button, though its colors were
            // applied above.
            if (button.getContent() == null || button.getContent().isEmpty()) {
                llTransitionBtn.setVisibility(View.GONE);
            }
        }
        if (content != null) {
            if (content.getContent() != null) {
                // From API 24 the flag version of fromHtml is used; older devices use the
                // single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvTransitionSubtitle.setText(Html.fromHtml(content.getContent(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tvTransitionSubtitle.setText(Html.fromHtml(content.getContent()));
                }
            }
            if (content.getColor() != null && !content.getColor().isEmpty()) {
                tvTransitionSubtitle.setTextColor(Color.parseColor(content.getColor()));
            }
            if (content.getImage() != null) {
                ImageUtils.loadImage(content.getImage(), ivTransitionLogo);
            }
        }
        if (background != null) {
            // An image background wins only when the type is exactly "image" and an image is set;
            // otherwise a non-empty color is tried, and with neither the layout default stays.
            if (background.getBackgroundType() != null && background.getBackgroundType()
                    .equals("image") && background.getImage() != null) {
                ImageUtils.loadImage(background.getImage(), true, ivTransitionBackground);
            } else if (background.getColor() != null && !background.getColor()
                    .isEmpty()) {
                rlTransitionFragment.setBackgroundColor(Color.parseColor(background.getColor()));
            }
        }
    }

    private void initView() {
        ivTransitionClose = (ImageView) findViewById(R.id.ivTransitionClose);
        ivTransitionIcon = (ImageView) findViewById(R.id.ivTransitionIcon);
        ivTransitionLogo = (ImageView) findViewById(R.id.ivTransitionLogo);
        tvTransitionTitle = (InmanageTextView) findViewById(R.id.tvTransitionTitle);
        tvTransitionSubtitle = (InmanageTextView) findViewById(R.id.tvTransitionSubtitle);
        tvTransitionBtn = (InmanageTextView) findViewById(R.id.tvTransitionBtn);
        rlTransitionFragment = (RelativeLayout) findViewById(R.id.rlTransitionFragment);
        ivTransitionBackground = (ImageView) findViewById(R.id.ivTransitionBackground);

        llTransitionBtn = (LinearLayout) findViewById(R.id.llTransitionBtn);

        // For Arabic the subtitle gets a fixed size of 70, replacing the layout's size.
        if (App.getInstance()
                .getTimeManager()
                .getLanguage()
                .getTitle()
                .equals(Language.LanguageEnum.AR.getTitle())) {
            tvTransitionSubtitle.setTextSize(70f);
        }
    }

    private void loadDataFromBundle() {
        // A missing extra gives null, and fillData skips every null block, so any of the four
        // parts may be left out.
        title = (TransitionData) getIntent().getSerializableExtra(KEY_TITLE);
        content = (TransitionData) getIntent().getSerializableExtra(KEY_CONTENT);
        button = (TransitionData) getIntent().getSerializableExtra(KEY_BUTTON);
        background = (TransitionData) getIntent().getSerializableExtra(KEY_BACKGROUND);
        // Without a KEY_TIMER extra the screen closes after 5000 ms, i.e. 5 seconds.
        transitionExitTimer = getIntent().getIntExtra(KEY_TIMER, 5000);
    }

    private void initListeners() {
        ivTransitionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTransitionActivity();
            }
        });
        tvTransitionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The whole button TransitionData is returned under KEY_DEEPLINK for the caller to
                // act on; with no button data the intent goes back empty.
                if (button != null) {
                    intent.putExtra(KEY_DEEPLINK, button);
                }
                finishTransitionActivity(intent);

            }
        });
    }

    private void finishTransitionActivity() {
        finishTransitionActivity(null);
    }

    private void finishTransitionActivity(Intent intent) {
        // A null intent means a close or timeout, reported as RESULT_OK with no data.
        if (intent != null) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void startTransitionTimer() {
        // The Handler posts to the main looper, so the close runs on the UI thread after
        // transitionExitTimer milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishTransitionActivity();
            }
        }, transitionExitTimer);
    }

    @Override
    public String getActivitySimpleName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onOptionsMenuClick() {

    }
}
