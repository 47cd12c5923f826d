/*
 * Poll list built on the base list screen. The data comes from the summary deal manager. Refresh
 * sends the manager's request, whose success callback rebuilds the list from the response. Tapping
 * a poll passes its id to the manager. When the user returns by back navigation and no polls are
 * left, the fragment pops itself.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.PollsListAdapter;
import il.co.calrivia.mcdonalds.data.Poll;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserPollsResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.util.List;

public class MyPollsFragment extends McdonaldsBaseListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the base builds the views, and getData() must not be null here; the view is
		// still created and returned after popFragment.
		if(isBack() && getData().isEmpty()){
			activity().popFragment();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public String getFragmentSimpleName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected BaseServerRequest getRequestList() {
		return app().getSummeryDealManager().getSummaryGetUserPollsServerRequest(new OnServerRequestDoneListener() {
			@Override
			public void onSuccess(String requestName, Object responseMessage) {
				GetUserPollsResponse response = (GetUserPollsResponse)responseMessage;
				// Replaces the list with the polls from the response, and failures below leave the
				// current list unchanged.
				buildAdapter(response.getPolls());
			}

			@Override
			public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

			}
		});
	}

	@Override
	protected BaseAdapter getAdapter(List<?> data) {
		return initAdapterLTR(data);
	}

	/**
	 * Chooses the row layout by text direction, then casts the data unchecked to a list of Poll.
	 */
	private PollsListAdapter initAdapterLTR(List<?> data) {
		int layout = app().getTimeManager().isLTR() ? R.layout.poll_list_row_ltr : R.layout.poll_list_row;
		return new PollsListAdapter(getActivity(), layout, (List<Poll>)data, getTranslators().getPollsTranslate());
	}

	protected String getTitle() {
		return getTranslators().getPollsTranslate().getTitle();
	}

	@Override
	protected void onInnerItemClick(AdapterView<?> parent, View view, int position, long id) {
		Poll poll = (Poll) parent.getItemAtPosition(position);
		// Only the poll's id is handed to the manager, which decides what happens next.
		app().getSummeryDealManager().attemptPoll(poll.getId());
	}

	protected List<?> getData()
	{
		return app().getSummeryDealManager().getPolls();
	}
}
