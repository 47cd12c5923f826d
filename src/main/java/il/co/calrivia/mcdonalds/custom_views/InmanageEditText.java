/*
 * An EditText that applies a font from the InmanageTextView styled attributes and the current
 * language, treats every text size as pixels, and lets a listener take the back key before the
 * input method sees it.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.interfaces.OnKeyBackPressListener;

public class InmanageEditText extends EditText {

    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;
    /**
     * Null means the back key follows the default handling.
     */
    private OnKeyBackPressListener onKeyBackPressListener;

    public InmanageEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.InmanageTextView);

        if (isInEditMode()) {
            return;
        }

        fontTypeEnum = FontTypeEnum.loadFontType(context, typedArray, 0);
        setFontType(fontTypeEnum);
    }

    public InmanageEditText(Context context) {
        // Chains through the two-argument constructor to the platform edit text style.
        this(context, null);
    }

    public InmanageEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.editTextStyle);
    }


    /**
     * When a listener is set, every back key event, press and release alike, goes to it and is
     * consumed by returning true; other keys return false without calling the superclass.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBackPressListener != null) {
            onKeyBackPressListener.onEditTextBackKeyPressed(this);
            return true;
        }
        return false;
    }


    /**
     * Applied as given, with no language mapping; the asset is loaded anew on each call.
     */
    public void setFontType(FontTypeEnum fontPosition) {
        //The field is set first and the typeface is applied through super.setTypeface,
        //so the overridden setTypeface is not entered again.
        this.fontTypeEnum = fontPosition;

        String fullPath = "fonts/" + fontTypeEnum.getFontName();
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fullPath));
    }

    /**
     * fontTypeEnum is null while the superclass constructor runs, before the field initializer,
     * and then tf is used as given.
     */
    @Override
    public void setTypeface(Typeface tf) {
        if (isInEditMode()) {
            return;
        }

        if (fontTypeEnum != null) {
            setFontType(fontTypeEnum);
        } else {
            super.setTypeface(tf);
        }
    }

    public void setOnKeyBackPressedListener(OnKeyBackPressListener onKeyBackPressListener) {
        this.onKeyBackPressListener = onKeyBackPressListener;
    }

    /**
     * The one-argument setTextSize passes sp units here, so setTextSize(16f) gives 16 pixels.
     */
    @Override
    public void setTextSize(int unit, float size) {
        //The size is always taken as pixels, whatever unit is passed.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
