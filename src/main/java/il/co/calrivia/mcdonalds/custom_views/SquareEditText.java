/*
 * A compound text field that inflates a layout holding an EditText, an error label and a bottom
 * bar image, then picks a font based on the app's current language. The showingError flag is
 * shared state: showError changes it, and the background setters read it, so the bar always shows
 * the drawable that matches the current state. Every method depends on init having found the views
 * with ids et, etError and bottomBar in the inflated layout.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.Language;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

public class SquareEditText extends RelativeLayout {


    //region VARIABLES

    private EditText inmanageEditText;
    private InmanageTextView etError;
    /**
     * This default is kept if no language is set or its title matches none of the three checked.
     */
    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;
    /**
     * Starts false; the default background comes from the layout until a setter or showError
     * changes it.
     */
    private boolean showingError;
    private int defaultBackgroundID;
    private int errorBackgroundID;
    private ImageView bottomBar;

    //endregion

    public SquareEditText(Context context) {
        super(context);
        init(null);
    }

    public SquareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SquareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    //region INIT
    private void init(AttributeSet attrs) {
        defaultBackgroundID = R.drawable.square_edittext_background;
        errorBackgroundID = R.drawable.square_edittext_background_error;
        // The same layout is inflated whatever attributes are given.
        inflate(getContext(), getLayoutFromAttirbute(attrs), this);
        getViews();
    }


    private int getLayoutFromAttirbute(AttributeSet attrs) {
        return R.layout.square_edit_text;
    }

    private void getViews() {
        this.inmanageEditText = (EditText) findViewById(R.id.et);
        this.etError = (InmanageTextView) findViewById(R.id.etError);
        this.bottomBar = (ImageView) findViewById(R.id.bottomBar);

        //Setting font according to the selected language
        Language language = App.getInstance().getTimeManager().getLanguage();
        // Fonts are chosen by comparing the language's title with each enum entry's title, so the
        // layout's own typeface stays in place when no title matches.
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


    //endregion


    //region SAVE DATA

    /**
     * @return String value of the editText
     */
    public String getText() {
        return inmanageEditText.getText().toString();
    }

    /**
     * @param text sets String value to the editText
     */
    public void setText(String text) {
        inmanageEditText.setText(text);
    }

    /**
     * Posting defers the update to the view's message queue, so the text is set on the UI thread
     * after work already queued there.
     */
    public void postText(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                inmanageEditText.setText(text);
            }
        });
    }

    /**
     * @return EditText object attached to the view (for more manipulation on the EditText
     */
    public EditText getInmanageEditText() {
        return inmanageEditText;
    }


    //endregion

    //region DESIGN

    /**
     * @param isShow shows/hide error text
     */
    public void showError(boolean isShow) {

        // When the state is unchanged this does nothing, which avoids reloading the drawable. A
        // hidden error uses INVISIBLE, so it keeps its space and the layout does not shift.
        if (showingError != isShow) {
            etError.setVisibility(isShow ? VISIBLE : INVISIBLE);
            bottomBar.setBackgroundResource(isShow ? errorBackgroundID : defaultBackgroundID);

            this.showingError = isShow;
        }
    }

    /**
     * gives option to set any margin to RelativeLayout.LayoutParams in convert Dp
     */
    public void setBottomBarMarginTop(int leftMargin, int topMargin, int bottomMargin, int rightMargin) {
        // Arguments are in dp and converted to pixels before being set. Any exception, such as the
        // bar's params not being RelativeLayout.LayoutParams, is caught and only printed, which
        // leaves the margins unchanged.
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            params.setMargins(
                    ScreenUtils.convertDpToPixel(getContext(), leftMargin),
                    ScreenUtils.convertDpToPixel(getContext(), topMargin),
                    ScreenUtils.convertDpToPixel(getContext(), bottomMargin),
                    ScreenUtils.convertDpToPixel(getContext(), rightMargin));
            bottomBar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setDefaultBackgrounds(int defaultBackgroundID, int errorBackgroundID) {
        this.defaultBackgroundID = defaultBackgroundID;
        this.errorBackgroundID = errorBackgroundID;
        // The bar is repainted at once with whichever resource matches the current error state.
        if (!showingError) {
            bottomBar.setBackgroundResource(defaultBackgroundID);
        } else {
            bottomBar.setBackgroundResource(errorBackgroundID);
        }
    }


    public void setDefaultBackgroundID(int resID) {
        this.defaultBackgroundID = resID;
        // The bar is only repainted when the new resource is the one currently shown.
        if (!showingError) {
            bottomBar.setBackgroundResource(resID);
        }


    }

    public void setErrorBackgroundID(int resID) {
        this.errorBackgroundID = resID;
        // The new error drawable shows immediately only while the error is visible; otherwise it
        // waits for the next showError(true).
        if (showingError) {
            bottomBar.setBackgroundResource(resID);
        }
    }

    //endregion

    //region ATTRIBUTES

    public void setErrorText(String text) {
        etError.setText(text);

    }


    public void setHint(String text) {
        inmanageEditText.setHint(text);

    }


    public void setFontType(FontTypeEnum fontEnum) {
        this.fontTypeEnum = fontEnum;
        // Fonts are loaded from the app's assets under fonts/, and each call creates a new
        // Typeface.
        String fontPath = "fonts/" + fontTypeEnum.getFontName();
        Typeface tf = Typeface.createFromAsset(App.getInstance().getAssets(), fontPath);
        inmanageEditText.setTypeface(tf);


    }


    //endregion

}
