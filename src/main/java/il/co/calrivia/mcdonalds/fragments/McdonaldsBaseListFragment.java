/*
 * Base screen for a titled list with a refresh button. onCreateView inflates a layout chosen by
 * text direction, finds the views and fills the list from getData, then attaches the listeners and
 * sets the texts, in that order. Subclasses supply the data, adapter, title and refresh request.
 * Item taps go to onInnerItemClick. Refresh taps send the request from getRequestList when it is
 * not null, and subclasses call buildAdapter again when fresh data arrives.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.CompesationsTranslate;

public abstract class McdonaldsBaseListFragment extends McdonaldsBaseFragment {
	private ListView listView;
	private TextView title;
	private ContinueButtonView refreshButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LoggingHelper.entering();
		View view = initLayout(inflater, container);
		initViews(view);
		initListeners();
		fiilText();
		return view;
	}

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        return app().getTimeManager().isLTR() ?
                inflater.inflate(R.layout.fragment_base_mcdonalds_list_ltr, container, false) :
                inflater.inflate(R.layout.fragment_base_mcdonalds_list, container, false);
    }

    /**
     * listView must be assigned before buildAdapter runs, because buildAdapter sets the adapter on
     * it.
     */
    protected void initViews(View view) {
        refreshButton = (ContinueButtonView) view.findViewById(R.id.editButton);
        title = getTextView(view, R.id.title);
        listView = (ListView) view.findViewById(R.id.listView);
        buildAdapter();
    }

    private void buildAdapter() {
        buildAdapter(getData());
    }

    /**
     * Null data leaves whatever adapter is already set, while an empty list still replaces it with
     * a new adapter.
     */
    protected void buildAdapter(List<?> data) {
        if (data != null) {
            listView.setAdapter(getAdapter(data));
        }
    }

    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onInnerItemClick(parent, view, position, id);
            }

        });

        refreshButton.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                refreshDataList();
            }
        }));
    }

    /**
     * Does nothing by default, so subclasses that don't override it ignore item taps.
     */
    protected void onInnerItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Must run after initViews, since both the button and the title view are found there.
     */
    private void fiilText() {
        CompesationsTranslate compesationsTranslate = getTranslators().getCompesationsTranslate();
        refreshButton.setText(compesationsTranslate.getRefresh());
        title.setText(getTitle());
    }

    /**
     * A null request means the subclass has nothing to fetch, so no request is sent.
     */
    protected void refreshDataList() {
        BaseServerRequest request = getRequestList();
        if (request != null) {
            sendRequest(request);
        }
    }

    protected abstract BaseServerRequest getRequestList();

    protected abstract BaseAdapter getAdapter(List<?> data);

    protected abstract List<?> getData();

    protected abstract String getTitle();

}
