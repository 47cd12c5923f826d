/*
 * Shows a tabbed list of money items taken from a serialized response in the fragment arguments,
 * with a header title, a footer totals row and an empty-list message. onCreateView chooses the
 * layout by text direction, loads the tabs, selects the first tab when there is one, then finds
 * the views and sets the title. initTabsView builds the tab strip, list, footer and empty message
 * from the selected tab. It runs once at creation and again from the tab-click callback whenever
 * the index changes. Clicks on the info icon go to a listener supplied through the setter.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.McDonaldsMoneyAdapter;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.custom_views.McMoneyTabView;
import il.co.calrivia.mcdonalds.data.McDonaldsMoneyItem;
import il.co.calrivia.mcdonalds.data.McDonaldsMoneyTabs;
import il.co.calrivia.mcdonalds.server_responses.GetUserMcMoneyResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.McmoneyTranslate;

public class McDonaldsMoneyFragment extends McdonaldsBaseFragment
{
	/**
	 * Sentinel meaning there is no tab to show, since real tab indexes start at 0.
	 */
	private final static int TAB_NOT_SELECTED = -1;

	private InmanageTextView tvTopTitle;
	private InmanageTextView tvTotalTitle;
	private InmanageTextView tvTotalSubTitle;
	private InmanageTextView tvTotalCoinsAmount;
	private InmanageTextView tvEmptyListMsg;
	private ImageView ivInfoPage;
	private RecyclerView lvOrderDetails;
	private McMoneyTabView vTabContainer;
	private View footerLayout;
	/**
	 * Starts as an empty list, so it is never null even before onCreateView or when the response
	 * is missing.
	 */
	private List<McDonaldsMoneyTabs> mcDonaldsMoneyTabs = new ArrayList<>();
	private OnMcMoneyInfoPageClickListener onMcMoneyInfoPageClickListener;
	/**
	 * Every tab helper reads mcDonaldsMoneyTabs.get(selectedTabIndex), so they may only run while
	 * this holds a real index, not TAB_NOT_SELECTED.
	 */
	private int selectedTabIndex = TAB_NOT_SELECTED;
	/**
	 * Set in initLayout and reused later for the row layout and the tab view's direction, so
	 * initLayout must run before initTabsView.
	 */
	private boolean isLTR;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LoggingHelper.entering();
		View view = initLayout(inflater, container);
		// getArguments() must not be null here; a missing "getUserMcMoney" entry yields null,
		// which the next line turns into an empty tab list.
		GetUserMcMoneyResponse getUserMcMoneyResponse = (GetUserMcMoneyResponse) getArguments().getSerializable("getUserMcMoney");
		mcDonaldsMoneyTabs = getUserMcMoneyResponse != null ? getUserMcMoneyResponse.getMcDonaldsMoneyTabs() : new ArrayList<>();
		// With no tabs the index stays at TAB_NOT_SELECTED, and initViews then skips building the
		// tabs, list and footer.
		if (!mcDonaldsMoneyTabs.isEmpty())
		{
			selectedTabIndex = 0;
		}
		initViews(view);
		fillTexts();
		return view;
	}

	@Override
	public View initLayout(LayoutInflater inflater, ViewGroup container)
	{
		isLTR = app().getTimeManager().isLTR();
		return isLTR ? inflater.inflate(R.layout.fragment_mcdonalds_money_ltr, container, false) :
			inflater.inflate(R.layout.fragment_mcdonalds_money, container, false);
	}

	private void initViews(View view)
	{
		View headerLayout = view.findViewById(R.id.headerLayout);
		tvTopTitle = (InmanageTextView) headerLayout.findViewById(R.id.tvTitle);
		ivInfoPage = (ImageView) headerLayout.findViewById(R.id.ivInfoPage);
		footerLayout = view.findViewById(R.id.footerLayout);
		tvTotalTitle = (InmanageTextView) footerLayout.findViewById(R.id.tvTitle);
		tvTotalSubTitle = (InmanageTextView) footerLayout.findViewById(R.id.tvSubTitle);
		tvTotalCoinsAmount = (InmanageTextView) footerLayout.findViewById(R.id.tvCoinTitle);
		tvEmptyListMsg = (InmanageTextView) view.findViewById(R.id.tvEmptyListMsg);
		lvOrderDetails = (RecyclerView) view.findViewById(R.id.lvOrderDetails);
		vTabContainer = (McMoneyTabView) view.findViewById(R.id.vTabContainer);
		ivInfoPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onMcMoneyInfoPageClickListener != null)
				{
					onMcMoneyInfoPageClickListener.onMcMoneyInfoPageClick();
				}
			}
		});
		// With no tabs this skips initTabsView, which would otherwise call get(-1) and throw.
		if (selectedTabIndex != TAB_NOT_SELECTED)
		{
			initTabsView();
		}
	}

	/**
	 * Shows the items of the tab at the given index by giving the RecyclerView a new vertical
	 * layout manager and a new adapter, with the row layout chosen by isLTR.
	 */
	private void initAdapters(int selectedTabIndex)
	{
		int layout = isLTR ? R.layout.mcdonalds_money_item_row_ltr : R.layout.mcdonalds_money_item_row;
		final McDonaldsMoneyAdapter mcDonaldsMoneyAdapter = new McDonaldsMoneyAdapter(app(), layout, mcDonaldsMoneyTabs.get(selectedTabIndex).getMcDonaldsMoneyItems());
		LinearLayoutManager manager = new LinearLayoutManager(app());
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(lvOrderDetails.getContext(), manager.getOrientation());
		lvOrderDetails.addItemDecoration(dividerItemDecoration);
		lvOrderDetails.setLayoutManager(manager);
		lvOrderDetails.setAdapter(mcDonaldsMoneyAdapter);
	}

	/**
	 * Builds the tab strip first, then the list, footer and empty message, all from the same
	 * selectedTabIndex, so that index must be set before this is called.
	 */
	private void initTabsView()
	{
		vTabContainer.initMcMoneyTabView(app(), mcDonaldsMoneyTabs, selectedTabIndex, isLTR, onTabClickListener);
		initAdapters(selectedTabIndex);
		setFooterText();
		setEmptyListMsg();
	}

	private void fillTexts()
	{
		McmoneyTranslate mcmoneyTranslate = getTranslators().getMcmoneyTranslate();
		tvTopTitle.setText(mcmoneyTranslate.getScreenTitle());
	}

	private void setFooterText()
	{
		McDonaldsMoneyItem footer = mcDonaldsMoneyTabs.get(selectedTabIndex).getFooter();
		// The footer row is hidden when the tab's footer reports itself empty, but its texts are
		// still filled in below.
		footerLayout.setVisibility(footer.isEmpty() ? View.GONE : View.VISIBLE);
		footerLayout.setBackgroundColor(app().getResources().getColor(R.color.yellow_FBF1B1));
		tvTotalTitle.setText(footer.getTitle());
		tvTotalSubTitle.setText(footer.getSubTitle());
		// The subtitle is hidden when its text is empty, so a footer with subtitle "" shows only
		// the title and amount.
		tvTotalSubTitle.setVisibility(!footer.getSubTitle().isEmpty() ? View.VISIBLE : View.GONE);
		tvTotalCoinsAmount.setText(footer.getAmount());
	}

	private void setEmptyListMsg()
	{
		tvEmptyListMsg.setText(mcDonaldsMoneyTabs.get(selectedTabIndex).getEmptyListMassage());
		// The message shows only when the tab has no items: 0 items makes it VISIBLE, 3 items
		// makes it GONE.
		tvEmptyListMsg.setVisibility(mcDonaldsMoneyTabs.get(selectedTabIndex).getMcDonaldsMoneyItems().isEmpty() ? View.VISIBLE : View.GONE);
	}

	private final McMoneyTabView.OnTabClickListener onTabClickListener = new McMoneyTabView.OnTabClickListener()
	{
		@Override
		public void onTabClick(int index)
		{
			// Tapping the tab already shown is ignored, so the list is not rebuilt for nothing.
			if (index != selectedTabIndex)
			{
				selectedTabIndex = index;
				initTabsView();
			}
		}
	};

	/**
	 * Until a listener is set, taps on the info icon do nothing, because the click handler checks
	 * for null.
	 */
	public void setOnMcMoneyInfoPageClickListener(OnMcMoneyInfoPageClickListener onMcMoneyInfoPageClickListener)
	{
		this.onMcMoneyInfoPageClickListener = onMcMoneyInfoPageClickListener;
	}

	@Override
	public String getFragmentSimpleName()
	{
		return this.getClass().getSimpleName();
	}

	public interface OnMcMoneyInfoPageClickListener
	{
		void onMcMoneyInfoPageClick();
	}

}
