/*
 * The constructor ties the helper to its view: text changes and width changes rerun autofit, as do
 * the setters and updateText. autofit tries maxTextSize first; otherwise it halves the range from
 * the smaller bound up to maxTextSize, testing each size with fits. The result is applied in
 * pixels under isAutofitting and then reported to the listeners.
 */
package il.co.calrivia.widgets;

import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import il.co.calrivia.R;

import java.util.ArrayList;

/**
 * Shrinks a text view's text size until its text fits the view's width in maxLines lines, never
 * below minTextSize and never above the size last set on the view. The search stops when the step
 * is smaller than precision (in pixels).
 */
public class AutofitHelper {

    public interface OnTextSizeChangeListener {
        void onTextSizeChange(float textSize, float oldTextSize);
    }

    /**
     * In sp; the constructor turns it into pixels with the display's metrics.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8f;
    private static final float DEFAULT_PRECISION = 0.5f;

    private final TextView textView;
    private final TextPaint paint = new TextPaint();
    private final ArrayList<OnTextSizeChangeListener> listeners = new ArrayList<>();
    private float minTextSize;
    /**
     * In pixels; starts at the view's text size when the helper is made.
     */
    private float maxTextSize;
    private float precision = DEFAULT_PRECISION;
    private int maxLines;
    private boolean isEnabled;
    /**
     * Set only while autofit itself sets the view's size, so calls made in that time are ignored.
     */
    private boolean isAutofitting;

    public static AutofitHelper create(TextView view) {
        return create(view, null, 0);
    }

    public static AutofitHelper create(TextView view, AttributeSet attrs) {
        return create(view, attrs, 0);
    }

    /**
     * Reads sizeToFit (default on), minTextSize and precision from the view's InManageTextView
     * attributes.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
        AutofitHelper helper = new AutofitHelper(view);
        boolean sizeToFit = true;
        if (attrs != null) {
            // Absent attributes keep the constructor's defaults; minTextSize is read as a
            // dimension, so it is in pixels.
            TypedArray array = view.getContext().obtainStyledAttributes(attrs, R.styleable.InManageTextView, defStyle, 0);
            sizeToFit = array.getBoolean(R.styleable.InManageTextView_sizeToFit, true);
            helper.minTextSize = array.getDimension(R.styleable.InManageTextView_minTextSize, helper.minTextSize);
            helper.precision = array.getFloat(R.styleable.InManageTextView_precision, helper.precision);
            array.recycle();
        }
        // This first autofit often does nothing, since a view that is not yet laid out has zero
        // width; the layout listener reruns it once the width is known.
        return helper.setEnabled(sizeToFit);
    }

    private AutofitHelper(TextView view) {
        textView = view;
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                view.getResources().getDisplayMetrics());
        maxTextSize = view.getTextSize();
        maxLines = view.getMaxLines() > 0 ? view.getMaxLines() : 1;
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                autofit();
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of width reruns the fit, since fits measures against width alone.
                if (right - left != oldRight - oldLeft) {
                    autofit();
                }
            }
        });
    }

    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        listeners.add(listener);
        return this;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public AutofitHelper setEnabled(boolean enabled) {
        isEnabled = enabled;
        autofit();
        return this;
    }

    public float getPrecision() {
        return precision;
    }

    public AutofitHelper setPrecision(float precision) {
        this.precision = precision;
        autofit();
        return this;
    }

    public AutofitHelper setMaxLines(int lines) {
        maxLines = lines;
        autofit();
        return this;
    }

    /**
     * A size set from outside becomes the largest size to fit to; the helper's own changes are
     * not taken as such.
     */
    public void setTextSize(int unit, float size) {
        if (isAutofitting) {
            return;
        }
        maxTextSize = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
        autofit();
    }

    public void updateText() {
        autofit();
    }

    private void autofit() {
        if (!isEnabled || isAutofitting) {
            return;
        }
        // The width the text can use. Zero or less, as before layout, or empty text leaves the
        // size unchanged.
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        CharSequence text = textView.getText();
        if (width <= 0 || text == null || text.length() == 0) {
            return;
        }
        float size = maxTextSize;
        if (!fits(text, size, width)) {
            // The smaller bound keeps low at or below high. If maxTextSize is under minTextSize,
            // the loop doesn't run and maxTextSize is used.
            float low = Math.min(minTextSize, maxTextSize);
            float high = maxTextSize;
            // high is always a size that doesn't fit. With max 40, min 20 and precision 0.5: 30
            // fits, so low becomes 30; 35 doesn't, so high becomes 35; and so on. The gap halves
            // from 20 to 0.3125 in six steps.
            while (high - low > precision) {
                float middle = (low + high) / 2;
                if (fits(text, middle, width)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }
            // low is taken even if nothing fitted, so the text can still overflow at minTextSize.
            size = low;
        }
        float oldSize = textView.getTextSize();
        // Setting the same size again is skipped, which spares a relayout and the listener calls.
        if (size != oldSize) {
            isAutofitting = true;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            isAutofitting = false;
            for (OnTextSizeChangeListener listener : listeners) {
                listener.onTextSizeChange(size, oldSize);
            }
        }
    }

    private boolean fits(CharSequence text, float size, int width) {
        // A copy of the view's paint, so measuring at trial sizes doesn't change how the view
        // draws.
        paint.set(textView.getPaint());
        paint.setTextSize(size);
        if (maxLines == 1) {
            // One line: the text's full width, with no wrapping.
            return paint.measureText(text, 0, text.length()) <= width;
        }
        // Several lines: the text is wrapped at the width, using the view's font padding setting.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(textView.getIncludeFontPadding())
                .build();
        return layout.getLineCount() <= maxLines;
    }
}
