/*
 * An AutoCompleteTextView that draws its text in a font taken from the InmanageTextView styled
 * attributes and the current language, and keeps that font when a typeface is set from elsewhere.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import il.co.calrivia.mcdonalds.R;

public class InmanageAutoCompleteTextView extends AutoCompleteTextView {

    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;

    public InmanageAutoCompleteTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.InmanageTextView);
        // In the layout editor it returns before any font asset is loaded, keeping the default
        // typeface.
        if (isInEditMode()) {
            return;
        }

        fontTypeEnum = FontTypeEnum.loadFontType(context, typedArray, 0);
        setFontType(fontTypeEnum);
    }

    public InmanageAutoCompleteTextView(Context context) {
        this(context, null, android.R.attr.autoCompleteTextViewStyle);
    }

    public InmanageAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.autoCompleteTextViewStyle);
    }


    /**
     * The int is an ordinal into FontTypeEnum.values() and is not mapped by language.
     */
    public void setFontType(int fontPosition) {
        setFontType(FontTypeEnum.values()[fontPosition]);
    }

    public void setFontType(FontTypeEnum fontPosition) {
        //The field is set first and the typeface is applied through super.setTypeface,
        //so the overridden setTypeface is not entered again.
        this.fontTypeEnum = fontPosition;

        // Unlike InmanageTextView, a new Typeface is created from the asset on every call.
        String fullPath = "fonts/" + fontTypeEnum.getFontName();
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fullPath));
    }

    /**
     * While the superclass constructor runs, field initializers have not run yet, so fontTypeEnum
     * is null and tf is applied as given; after construction any typeface is replaced by the
     * chosen font.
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

}
