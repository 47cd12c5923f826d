/*
 * A Button whose text uses a font chosen from the InmanageTextView styled attributes and the
 * current language, kept when other code sets a typeface, and which passes line-height changes on
 * only where the platform supports them.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import il.co.calrivia.mcdonalds.R;

public class InmanageButton extends Button {

    private FontTypeEnum fontTypeEnum = FontTypeEnum.NarkisBlockRegular;

    public InmanageButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.InmanageTextView);
        // Edit mode stops here, before the font asset is read.
        if (isInEditMode()) {
            return;
        }

        fontTypeEnum = FontTypeEnum.loadFontType(context, typedArray, 0);
        setFontType(fontTypeEnum);
    }

    public InmanageButton(Context context) {
        this(context, null, android.R.attr.buttonStyle);
    }

    public InmanageButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.buttonStyle);
    }


    /**
     * Ordinal into FontTypeEnum.values(), applied without language mapping.
     */
    public void setFontType(int fontPosition) {
        setFontType(FontTypeEnum.values()[fontPosition]);
    }

    public void setFontType(FontTypeEnum fontPosition) {
        //The field is set first and the typeface is applied through super.setTypeface,
        //so the overridden setTypeface is not entered again.
        this.fontTypeEnum = fontPosition;

        String fullPath = "fonts/" + fontTypeEnum.getFontName();
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fullPath));
    }

    /**
     * TextView.setLineHeight exists from API 28; on older versions the call is dropped.
     */
    @Override
    public void setLineHeight(int lineHeight) {
        if (Build.VERSION.SDK_INT >= 28) {
            super.setLineHeight(lineHeight);
        }
    }

    /**
     * During superclass construction fontTypeEnum is still null, as field initializers run after
     * super returns, so tf is used; later calls reapply the enum's font instead.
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
