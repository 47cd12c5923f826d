/*
 * Provides a bordered search field. A layout chosen by the app's text direction is inflated and
 * its parts are looked up, a typeface is picked from the current language, and a text watcher
 * keeps the font size fitted to the content. Callers then drive the field through setters for
 * text, hint, error message, border colour, arrow visibility and a search-or-cancel icon whose
 * click listener they supply. The cancel flag only changes the icon and is stored for
 * isCancelable; clearing the text is left to the listener.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.utils.android.TextUtils;

/**
 * This class is a custom view for a search edit text.
 */
public class RectangleEditTextSearch extends RelativeLayout {


    private EditText editText;
    private InmanageTextView tvError;
    private RelativeLayout rlRow;
    private ImageView ivArrow;
    private ImageView ivSearchOrCancel;
    private boolean isCancelable;

    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;

    /**
     * Starting font size in pixels, read from a dimension resource and passed to every auto-size
     * call as the base size.
     */
    private int initialEmailTextSize;

    public RectangleEditTextSearch(Context a_context) {
        super(a_context);
        init(null);
    }

    public RectangleEditTextSearch(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);
        init(a_attrs);
    }

    public RectangleEditTextSearch(Context a_context, AttributeSet a_attrs, int a_defStyle) {
        super(a_context, a_attrs, a_defStyle);
        init(a_attrs);
    }

    private void init(AttributeSet a_attr) {
        // Inflation must come first, since the lookups in getViews search the views it adds.
        inflate(getContext(), getLayoutFromAttribute(a_attr), this);

        getViews();
    }


    private int getLayoutFromAttribute(AttributeSet a_attr) {

        boolean isLTR = App.getInstance().getTimeManager().isLTR();

        if (isLTR) {
            return R.layout.rectangle_search_edit_text_ltr;
        } else {

            return R.layout.rectangle_search_edit_text;
        }
    }

    private void getViews() {

        initialEmailTextSize = app().getResources().getDimensionPixelSize(R.dimen.text_size_mcdonalds_22);
        editText = (EditText) findViewById(R.id.et);
        rlRow = (RelativeLayout) findViewById(R.id.rl);
        tvError = (InmanageTextView) findViewById(R.id.tvError);
        ivArrow = (ImageView) findViewById(R.id.arrow);
        ivSearchOrCancel = (ImageView) findViewById(R.id.ivSearch);

        Language language = App.getInstance().getTimeManager().getLanguage();
        // The title is compared with those of Hebrew, English and Arabic. A null language or any
        // other title leaves the typeface the layout supplies.
        if (language != null) {
            if (language.getTitle().equals(Language.LanguageEnum.HE.getTitle())) {
                setFontType(FontTypeEnum.NarkisBlockRegular);
            } else if (language.getTitle().equals(Language.LanguageEnum.EN.getTitle())) {
                setFontType(FontTypeEnum.HelveticaNeueLight);
            } else if (language.getTitle().equals(Language.LanguageEnum.AR.getTitle())) {
                setFontType(FontTypeEnum.SpeedeeRegular);
            }
        }
        initListener();
    }

    private void initListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Sizing runs both before and after each edit with the same base size, so the font
                // is recomputed from that base for the current text on every change.
                TextUtils.autoSizeText(charSequence, editText, initialEmailTextSize);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                TextUtils.autoSizeText(editable, editText, initialEmailTextSize);
            }
        });
    }

    public String getText() {

        return editText.getText().toString();
    }

    public EditText getEditText() {

        return editText;
    }

    public ImageView getIvArrow() {
        return ivArrow;
    }

    public void setText(String a_text) {

        editText.setText(a_text);
    }

    public void showError(boolean a_show) {
        tvError.setVisibility(a_show ? View.VISIBLE : View.GONE);
    }

    public void setErrorText(String error) {
        tvError.setText(error);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Loads the typeface from the assets fonts folder by the enum's file name on every call; the
     * enum value is kept in a field.
     */
    public void setFontType(FontTypeEnum fontPosition) {
        fontTypeEnum = fontPosition;

        String tempString = "fonts/" + fontTypeEnum.getFontName();

        Typeface font = Typeface.createFromAsset(App.getInstance().getAssets(), tempString);
        editText.setTypeface(font);
    }

    public void setCancelClickListener(OnClickListener listener) {

        ivSearchOrCancel.setOnClickListener(listener);
    }

    public boolean isCancelable() {

        return isCancelable;
    }

    public void showRedBorder(boolean showRedBorder) {
        if (showRedBorder)
            rlRow.setBackgroundResource(R.drawable.red_border);
        else
            rlRow.setBackgroundResource(R.drawable.grey_border);
    }

    public void showArrow(boolean showArrow) {

        ivArrow.setVisibility(showArrow ? VISIBLE : INVISIBLE);

        // Showing the arrow places the field at the arrow's start side in LTR or its end side in
        // RTL. Hiding it removes that same rule again.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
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

        // The field's width may have changed, so the text is sized again.
        TextUtils.autoSizeText(editText.getText(), editText, initialEmailTextSize);
    }

    public void setIsCancelable(boolean isCancelable) {
        // True shows the cancel icon; false shows the magnifying glass.
        if (isCancelable)

            ivSearchOrCancel.setImageResource(R.drawable.cancel_search);
        else
            ivSearchOrCancel.setImageResource(R.drawable.ic_magnification_glass);

        this.isCancelable = isCancelable;
    }

    /**
     * Sets the icon directly without touching the cancel flag, so isCancelable may no longer match
     * the icon shown.
     */
    public void setIvSearchOrCancelImage(int resources) {
        ivSearchOrCancel.setImageResource(resources);
    }

    public App app() {

        return App.getInstance();
    }

    public ImageView getIvSearchOrCancel() {
        return ivSearchOrCancel;
    }
}
