/*
 * Provides a read-only bordered row: a text view beside an arrow image, plus an error label, built
 * from a layout picked by text direction. After inflation the views are looked up and a typeface
 * is set from the current language, the same way as in the search field. Callers then change the
 * arrow's image, background, click listener and visibility, the border, the hint and the error.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.Language;

/**
 * This class is a custom view for a text view with an arrow.
 */
public class RectangleTextViewArrow extends RelativeLayout {


    private TextView textView;
    private InmanageTextView etError;
    private ImageView ivArrow;
    private RelativeLayout rlRow;


    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;

    public RectangleTextViewArrow(Context a_context) {
        super(a_context);
        init(null);
    }

    public RectangleTextViewArrow(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);
        init(a_attrs);
    }

    public RectangleTextViewArrow(Context a_context, AttributeSet a_attrs, int a_defStyle) {
        super(a_context, a_attrs, a_defStyle);
        init(a_attrs);
    }

    private void init(AttributeSet a_attr) {

        // Inflate before getViews, whose lookups need the added children.
        inflate(getContext(), getLayoutFromAttribute(a_attr), this);

        getViews();
    }

    private void getViews() {
        textView = (TextView) findViewById(R.id.tv);
        etError = (InmanageTextView) findViewById(R.id.etError);
        ivArrow = (ImageView) findViewById(R.id.arrow);
        rlRow = (RelativeLayout) findViewById(R.id.rl);


        Language language = App.getInstance().getTimeManager().getLanguage();
        // Only Hebrew, English and Arabic titles set a typeface; otherwise the layout's own is
        // kept.
        if (language != null) {
            if (language.getTitle().equals(Language.LanguageEnum.HE.getTitle())) {
                setFontType(FontTypeEnum.NarkisBlockRegular);
            } else if (language.getTitle().equals(Language.LanguageEnum.EN.getTitle())) {
                setFontType(FontTypeEnum.HelveticaNeueLight);
            } else if (language.getTitle().equals(Language.LanguageEnum.AR.getTitle())) {
                setFontType(FontTypeEnum.SpeedeeRegular);
            }
        }
    }


    private int getLayoutFromAttribute(AttributeSet a_attr) {

        boolean isLTR = App.getInstance().getTimeManager().isLTR();

        if (isLTR) {
            return R.layout.rectangle_arrow_text_view_ltr;
        } else {

            return R.layout.rectangle_arrow_text_view;
        }
    }

    public String getText() {

        return textView.getText().toString();
    }

    public TextView getTextView() {

        return textView;
    }

    public ImageView getArrowImageView() {
        return ivArrow;
    }


    public void showError(boolean a_show) {
        // The error label is made INVISIBLE rather than GONE, so the row keeps its height whether
        // or not an error shows.
        etError.setVisibility(a_show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setErrorText(String error) {
        etError.setText(error);
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    public void showArrow(boolean showArrow) {

        ivArrow.setVisibility(showArrow ? VISIBLE : INVISIBLE);

        // With the arrow shown, the text view is placed at the arrow's start side in LTR or its
        // end side in RTL; hiding the arrow removes that rule again.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        if (showArrow){
            if (app().getTimeManager().isLTR()){
                layoutParams.addRule(RelativeLayout.START_OF, R.id.arrow);
            } else{
                layoutParams.addRule(RelativeLayout.END_OF, R.id.arrow);
            }
        } else {
            if (app().getTimeManager().isLTR()){
                layoutParams.removeRule(RelativeLayout.START_OF);
            } else {
                layoutParams.removeRule(RelativeLayout.END_OF);
            }
        }
    }


    public void showRedBorder(boolean showRedBorder) {
        // Passing false clears the background completely rather than switching to the grey border.
        if (showRedBorder)
            rlRow.setBackgroundResource(R.drawable.red_border);
        else
            rlRow.setBackgroundResource(0);
    }

    /**
     * Here the flag selects the grey border: true draws it and false removes any border. Whichever
     * of this and showRedBorder is called last decides the background.
     */
    public void showGreyBorder(boolean showRedBorder) {
        if (showRedBorder)
            rlRow.setBackgroundResource(R.drawable.grey_border);
        else
            rlRow.setBackgroundResource(0);
    }

    public void setArrowImage(int resource) {
        ivArrow.setImageResource(resource);
    }
    public void setArrowBackground(int resource) {
        ivArrow.setBackgroundResource(resource);
    }

    public void setArrowClickListener(OnClickListener onClickListener) {

        ivArrow.setOnClickListener(onClickListener);
    }

    /**
     * The typeface is created from assets on each call, and the chosen enum is stored in a field.
     */
    public void setFontType(FontTypeEnum fontPosition) {
        fontTypeEnum = fontPosition;

        String tempString = "fonts/" + fontTypeEnum.getFontName();

        Typeface font = Typeface.createFromAsset(App.getInstance().getAssets(), tempString);
        textView.setTypeface(font);
    }
    
    /**
     * Shorthand for the application singleton, used here for the direction checks.
     */
    public App app() {

        return App.getInstance();
    }
}
