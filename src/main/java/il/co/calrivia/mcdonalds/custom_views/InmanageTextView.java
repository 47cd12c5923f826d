/*
 * An AppCompatTextView that maps its font to the current language, applies it from a shared cache
 * of typefaces, and treats every text size as pixels. Construction reads the font and font-padding
 * attributes in init. setFontType maps a font through FontTypeEnum.getFontTypeByLTR before
 * setSpecificFontType applies it, and the setTypeface override swaps any outside typeface for the
 * stored font.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import il.co.calrivia.mcdonalds.R;

import java.util.HashMap;

public class InmanageTextView extends AppCompatTextView {

    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;
    /**
     * Shared by all instances and keyed by asset path, so each font file is read from assets once
     * and then reused.
     */
    private static HashMap<String, Typeface> fontMap = new HashMap<>();

    public InmanageTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        if (isInEditMode()) {
            return;
        }

        init(context, attributeSet);
    }

    public InmanageTextView(Context context) {
        this(context, null, 0);
        // The three-argument constructor has already run init unless in edit mode, so init runs
        // again here with the same arguments.
        init(context, null);
    }

    public InmanageTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.InmanageTextView);
            fontTypeEnum = FontTypeEnum.loadFontType(context, typedArray, 0);

            try {
                // Index 1 of the styleable is read as includeFontPadding, defaulting to true; any
                // exception is swallowed and the padding stays as it was.
                setIncludeFontPadding(typedArray.getBoolean(1, true));
            } catch (Exception e) {

            }
        }
        setFontType(fontTypeEnum);
    }


    @Override
    public void setLineHeight(int lineHeight) {
        if (Build.VERSION.SDK_INT >= 28) {
            super.setLineHeight(lineHeight);
        }
    }

    public void setFontType(int fontPosition) {
        if (isInEditMode()) {
            return;
        }
        setFontType(FontTypeEnum.values()[fontPosition]);
    }

    /**
     * Reapplies the stored font through the language mapping, so a font set by setSpecificFontType
     * can change here: in English HelveticaNeue becomes HelveticaNeueLight.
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

    public FontTypeEnum getFontType() {
        return fontTypeEnum;
    }

    public void setFontType(FontTypeEnum fontPosition) {
        FontTypeEnum fontTypeByLTR = FontTypeEnum.getFontTypeByLTR(fontPosition);

        setSpecificFontType(fontTypeByLTR);
    }

    @Override
    public void setTextSize(int unit, float size) {
        //The size is always taken as pixels, whatever unit is passed.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Stores and applies the font exactly as given, without language mapping.
     */
    public void setSpecificFontType(FontTypeEnum fontTypeEnum) {
        this.fontTypeEnum = fontTypeEnum;

        Typeface typeFace = getTypeFace(getContext(), fontTypeEnum);
        super.setTypeface(typeFace);
    }

    /**
     * Looks the path up in fontMap and loads from assets only on a miss or a null entry, caching
     * the result.
     */
    public static Typeface getTypeFace(Context context, FontTypeEnum fontTypeEnum) {

        String fullPath = "fonts/" + fontTypeEnum.getFontName();

        Typeface tf = null;
        if (fontMap.containsKey(fullPath)) {
            tf = fontMap.get(fullPath);
        }

        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), fullPath);
            fontMap.put(fullPath, tf);
        }

        return tf;
    }


}
