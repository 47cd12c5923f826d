/*
 * Compensation list built on the base list screen. The base onCreateView first fills the list from
 * the compensation manager through getData. A response passed in the arguments then replaces that
 * data. Refresh asks the manager for a request whose success callback rebuilds the list. Tapping
 * an item compares its valid-from time with the offset-adjusted current time, then either shows a
 * not-valid dialog or passes the compensation to the activity. Going back flags the tray screen
 * below, if it is one, to refresh its cart.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.CompensationsListAdapter;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.BaseFragment;
import il.co.calrivia.mcdonalds.data.Compensation;
import il.co.calrivia.mcdonalds.managers.TimeManager;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserCompnstionsResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.util.List;

public class MyCompensationsFragment extends McdonaldsBaseListFragment {

	/**
	 * Argument key under which a serialized GetUserCompnstionsResponse can be passed in.
	 */
	public static final String KEY_COMPENSATION_RESPONSE = "compensation_response";
	private GetUserCompnstionsResponse getUserCompnstionsResponse;

	@Override
	public String getFragmentSimpleName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// super runs first so the list view exists before buildAdapter is called with the argument
		// data.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// getArguments() must not be null here, because it is used without a check.
		if (getArguments().containsKey(KEY_COMPENSATION_RESPONSE)) {
			getUserCompnstionsResponse = (GetUserCompnstionsResponse)getArguments().getSerializable(KEY_COMPENSATION_RESPONSE);
			buildAdapter(getUserCompnstionsResponse.getCompensations());
		}
		return view;
	}

	@Override
	protected ServerRequest getRequestList() {
		return app().getCompesationManager().getUserCompensationsRequest(new OnServerRequestDoneListener() {
			@Override
			public void onSuccess(String requestName, Object responseMessage) {
				GetUserCompnstionsResponse response = (GetUserCompnstionsResponse) responseMessage;
				// Replaces the list with the compensations from the response, and buildAdapter
				// ignores a null list.
				buildAdapter(response.getCompensations());
			}

			@Override
			public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

			}
		});
	}

	@Override
	protected void onInnerItemClick(AdapterView<?> parent, View view, int position, long id) {
		AnalyticsManager.getInstance(app()).sendEventToAnalytics("to_activate", null, null, null);
		Compensation compensation = (Compensation) parent.getItemAtPosition(position);
		long currentTimeWithOffestInMili = TimeManager.getCurrentTimeWithOffestInMili(app());
		// Example: with valid-from 1000 and a current time of 900, the dialog is shown; at a
		// current time of 1000 the compensation is attempted, so an equal time counts as valid.
		if (currentTimeWithOffestInMili < compensation.getValidFromEpoch()) {
			String compensationNotValidMsg = getTranslators().getAlertsTranslate().getMessageCompensationNotValid();
			DialogHelper.showDialog(app(), "", compensationNotValidMsg);
		} else {
			activity().attemptCompensation(compensation);
		}
	}

	@Override
	protected BaseAdapter getAdapter(List<?> data) {
		int layout = app().getTimeManager().isLTR() ? R.layout.compenstaion_list_row_ltr : R.layout.compenstaion_list_row;
		// The data is cast without a check, so the list must hold Compensation items.
		return new CompensationsListAdapter(app(), layout, (List<Compensation>)data, getTranslators().getCompesationsTranslate());
	}

	@Override
	protected String getTitle() {
		return getTranslators().getCompesationsTranslate().getTitle();
	}

	@Override
	public boolean onBackPressed() {
		// Stack size minus 2 points to the entry just below this fragment, assuming this fragment
		// is on top.
		BaseFragment fragmentFromBackstackBeforeLast = (BaseFragment) app().getCurrentActivity().getFragmentFromBackstack(app().getCurrentActivity().getFragmentsStackSize() - 2);
		// Matches the tray screen by comparing simple class names, then casts.
		if(fragmentFromBackstackBeforeLast != null && fragmentFromBackstackBeforeLast.getFragmentSimpleName().equals(MyTrayFragment.class.getSimpleName())) {
            ((MyTrayFragment)fragmentFromBackstackBeforeLast).setShouldRefreshCart(true);
		}
		return super.onBackPressed();
	}

	@Override
	protected List<?> getData() {
		return app().getCompesationManager().getCompensations();
	}
}
