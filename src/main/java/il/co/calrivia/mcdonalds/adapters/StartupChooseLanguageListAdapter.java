/*
 * Lays out the startup language picker as list rows, each holding one group of languages, split
 * into equal-weight cells. getView reuses or inflates a row, clears its cells, and builds one cell
 * per language, storing the Language in the cell's text-view tag. A touch listener tints the cell
 * while it is pressed and, on release, passes the tagged language to the selection listener. The
 * tint is applied by recoloring the cell's GradientDrawable background.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.util.List;

/**
 * BaseAdapter implementation in order to display rows of languages, each row holding its own group of languages
 */
public class StartupChooseLanguageListAdapter extends BaseAdapter {

    private static final int NUMBER_OFITEMS_IN_ROW = 3;

	protected Context context;
    protected LayoutInflater inflater;

	private OnLanguageSelectedListener onLanguageSelectedListener;
    /**
     * Outer list index is the row position; the inner list holds that row's languages.
     */
    private List<List<Language>> languages;


    /**
     * creates new StartupChooseLanguageListAdapter, responsible for rendering the choose language in the splash screen
     * @param context application context
     * @param languages languages to display, one list per row
     * @param onLanguageSelectedListener listener which should be invoked once a language has been selected
     */
    public StartupChooseLanguageListAdapter(Context context, List<List<Language>> languages, OnLanguageSelectedListener
            onLanguageSelectedListener) {
        super();
        this.context = context;
        this.languages = languages;
        this.onLanguageSelectedListener = onLanguageSelectedListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        List<Language> childsLanguages = languages.get(pos);

        // Recycled rows are emptied below, so old cells never linger.
        LinearLayout currentRowView = convertView == null ?
                (LinearLayout)inflater.inflate(R.layout.splash_language_list_row, null)
                : (LinearLayout) convertView;


        // remove all the view in the current row
        currentRowView.removeAllViews();

        // calculate the child cell view weight, so each language will fit in a different cell(view)
        float childViewWeight = currentRowView.getWeightSum() / childsLanguages.size();

        for (Language childLnguage : childsLanguages) {
            // create child view
            RelativeLayout childViewLayout = createChildViewLayout(childViewWeight, childsLanguages, childLnguage);

            // init the child view
            InmanageTextView languageTextView = (InmanageTextView) childViewLayout.findViewById(R.id.title);
            languageTextView.setText(childLnguage.getDescription());
            languageTextView.setTag(childLnguage);
            languageTextView.setSpecificFontType(FontTypeEnum.SpeedeeRegular);
            addLanguageViewClickListener(languageTextView);

            currentRowView.addView(childViewLayout);
            // Starts each cell with the transparent, unpressed background.
            setBackgroundView(languageTextView, false);
        }
        return currentRowView;
    }

    private RelativeLayout createChildViewLayout(float childViewWeight, List<Language> childsLanguages, Language childLnguage) {

        RelativeLayout childViewLayout = (RelativeLayout) inflater.inflate(R.layout.splash_language_list_row_cell, null);

        int dps = 65;
        int px = ScreenUtils.convertDpToPixel(context, dps);
        // A width of 0 with a weight lets LinearLayout share the row width by weight; the height
        // is fixed at 65dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, px, childViewWeight);
        childViewLayout.setLayoutParams(layoutParams);

        // Rows with exactly two languages are inset 45dp, the first on the left and the second on
        // the right. Because indexOf matches by equality, a duplicate of the first language would
        // also get the left margin.
        if (childsLanguages.size() == 2) {
            dps = 45;
            px = ScreenUtils.convertDpToPixel(context, dps);

            if (childsLanguages.indexOf(childLnguage) == 0){
                layoutParams.leftMargin = px;
            } else {
                layoutParams.rightMargin = px;
            }
        }


        return childViewLayout;
    }


    private void addLanguageViewClickListener(final View languageTextView) {
        languageTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down event tints the cell and a cancel clears it. An up event clears the tint
                // and then reports the language stored in the tag. Other actions, such as move,
                // change nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setBackgroundView(v, true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setBackgroundView(v, false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // remove background and invoke onLanguageSelectedListener with the selected language
                        setBackgroundView(v, false);
                        // The listener is called without a null check, so it must be supplied.
                        onLanguageSelectedListener.onLanguageSelected((Language) v.getTag());
                        break;
                }

                // consume the touch event
                return true;
            }
        });
    }

    private void setBackgroundView(View v, boolean isPressed) {
        Resources res = context.getResources();
        int background = isPressed ?
                res.getColor(R.color.color_575757) :
                res.getColor(android.R.color.transparent);

        // The cell's background must be a GradientDrawable, or this cast fails.
        GradientDrawable gradientDrawable = (GradientDrawable) v.getBackground();
        gradientDrawable.setColor(background);
        v.setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }


    public interface OnLanguageSelectedListener {
        void onLanguageSelected(Language language);
    }

}
