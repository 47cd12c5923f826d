/*
 * Provides an EditText that loads its font from the app's font assets. It also reports a press of
 * the back key to a listener as a soft-keyboard hide. The chosen font type defaults to the regular
 * Narkis font at construction, and setFontType replaces it.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class CustomEditText extends EditText{

    private FontTypeEnum fontTypeEnum;
    private OnSoftKeyboardVisibilityChangeListener onSoftKeyboardVisibilityChangeListener;


    public CustomEditText(Context context) {
        super(context);
        initDefaultParmaters();
    }

    private void initDefaultParmaters() {
        this.fontTypeEnum = FontTypeEnum.NarkisBlockRegular;
    }



    public void setOnSoftKeyboardVisibilityChangeListener(OnSoftKeyboardVisibilityChangeListener onSoftKeyboardVisibilityChangeListener) {
        this.onSoftKeyboardVisibilityChangeListener = onSoftKeyboardVisibilityChangeListener;
    }



    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultParmaters();

    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaultParmaters();

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The event goes to the view itself and then to the listener. Returning false leaves the
        // back press unconsumed, so the input method still handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.dispatchKeyEvent(event);
            if(onSoftKeyboardVisibilityChangeListener != null)
                onSoftKeyboardVisibilityChangeListener.onSoftKeyboardHide(this);
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // In the layout editor preview the typeface is left unchanged.
        if(isInEditMode())
            return;
        String fontName = "fonts/" + FontTypeEnum.NarkisBlockRegular.getFontName();
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                fontName));
    }

    public void setFontType(FontTypeEnum fontPosition) {
        this.fontTypeEnum = fontPosition;
        // The font file is looked up under the assets' fonts folder by the enum's font name.
        String fontName = "fonts/" + fontTypeEnum.getFontName();
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                fontName));
    }

    public interface OnSoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardHide(View v);
    }

}
