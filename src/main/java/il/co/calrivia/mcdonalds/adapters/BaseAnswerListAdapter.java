/*
 * Base for ListView adapters that show poll answers. It holds the answer list and an optional
 * listener for selection changes, which subclasses notify through callToLisener. A subclass can
 * call setHeightRow on a row's text view; once that view has been laid out, its height is
 * recomputed from its line count and the per-line height set with setHeightPixelRow.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.data.PollQuestion;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.LastOrdersTranslate;

public abstract class BaseAnswerListAdapter extends BaseAdapter {

    protected Context context;
    protected List<PollQuestion.Answer> answers;
    protected LayoutInflater inflater;
    protected LastOrdersTranslate translate;
    private OnSelectStateChangedListener onSelectStateChangedListener;
    /**
     * Pixel height per line used by setParams; at 0, the default, rows with more than one line
     * wrap their content.
     */
    protected int heightPixelRow;

    public BaseAnswerListAdapter(Context context, List<PollQuestion.Answer> answers, OnSelectStateChangedListener onSelectStateChangedListener) {
        this.context = context;
        this.answers = answers;
        this.onSelectStateChangedListener = onSelectStateChangedListener;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int i) {
        return answers.get(i);
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void callToLisener(PollQuestion.Answer answer, boolean flag) {
        if (onSelectStateChangedListener != null) {
            onSelectStateChangedListener.onSelectStateChanged(answer, flag);
        }
    }

    public OnSelectStateChangedListener getOnSelectStateChangedListener() {
        return onSelectStateChangedListener;
    }

    public void setOnSelectStateChangedListener(OnSelectStateChangedListener onSelectStateChangedListener) {
        this.onSelectStateChangedListener = onSelectStateChangedListener;
    }

    public void setHeightPixelRow(int heightPixelRow) {
        this.heightPixelRow = heightPixelRow;
    }

    /**
     * The line count is known only after layout, so the work waits for the next global layout
     * pass. The listener removes itself before resizing, so each call resizes the view once.
     */
    protected void setHeightRow(final TextView textView) {

        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {

                ViewTreeObserver obs = textView.getViewTreeObserver();

                // removeOnGlobalLayoutListener exists from API 16 on; older versions have only the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                setParams(textView);
            }
        });
    }

    private void setParams(TextView textView) {
        // A single-line text keeps heightPixelRow as its height. For more lines, with a row height
        // of 40, a line height of 20 and 3 lines, the height is 20*2 + 40*3 = 160 pixels.
        int numberLine = textView.getLineCount() - 1;
        int height = heightPixelRow;
        if (numberLine != 0) {
            if (heightPixelRow == 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                height = (textView.getLineHeight() * numberLine) + (heightPixelRow * textView.getLineCount());
            }
        }
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.height = height;
        textView.setLayoutParams(params);
    }

    public interface OnSelectStateChangedListener {
        void onSelectStateChanged(PollQuestion.Answer item, boolean isSelected);
    }
}
