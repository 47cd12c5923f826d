/*
 * Lists polls through SmartArrayAdapter, which finds row views by string keys registered in
 * initResources. smartGetView then fills each row by those same keys, so any key used there must
 * be registered here first.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.data.Poll;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.PollsTranslate;

public class PollsListAdapter extends SmartArrayAdapter<Poll> {

    private PollsTranslate translate;

    public PollsListAdapter(Context context, int layoutResLines,
                            List<Poll> polls, PollsTranslate translate) {
        super(context, layoutResLines, polls);
        this.translate = translate;
    }

    @Override
    public void initResources(SmartAdapterView smartView) {
        smartView.put("title", R.id.title);
        smartView.put("subTitle", R.id.subTitle);
        smartView.put("startText", R.id.startText);
    }

    @Override
    public void smartGetView(SmartAdapterView smartAdapterView, Object object,
                                int position) {
        Poll poll = (Poll) object;
        smartAdapterView.setText("title", poll.getTitle());
        smartAdapterView.setText("subTitle", poll.getSubTitle());
        // Every row shows the same translated button text, taken from the PollsTranslate passed to
        // the constructor.
        smartAdapterView.setText("startText", translate.getImplementsButton());
    }

    public interface OnPollButtonClick {
        void onPollButtonClick(Poll poll);
    }


}
