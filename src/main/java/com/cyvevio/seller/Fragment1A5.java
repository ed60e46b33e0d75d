/*
 * Shows a paged list of orders for one fixed status value, 33, with pull-to-refresh and load-more
 * at the bottom. Once the views are injected, init sets up the footer, the adapter and the
 * listeners and starts the first load. The refresh gesture and the scroll listener both call
 * getOrder, whose callback merges each page into the shared orders list and moves pageindex
 * forward. A non-empty list is carried across recreation through the saved state bundle, and
 * isInit limits the automatic first load to one per instance.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.adapter.OrderAdapter;
import com.cyvevio.seller.bean.Order;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.view.FooterLoadingView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout1_a1)
public class Fragment1A5 extends Fragment {

	@ViewById(R.id.listView)
	protected ListView listView;
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	private FooterLoadingView loading;
	private OrderAdapter listAdapter;

	UserAction userAction;
	/**
	 * Page number that the next load-more asks for. getOrder resets it to 1 on refresh, and sets
	 * it to one past the page just received only when that page had rows.
	 */
	int pageindex = 1;
	int pagesize = 20;
	private ArrayList<Order> orders = new ArrayList<Order>();
	/**
	 * Set by the first automatic load, so that init, which runs again whenever the view is
	 * rebuilt, does not start another load on the same instance.
	 */
	boolean isInit=false;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// An empty list is not saved, so the restore step then finds no entry under this key.
		if (orders != null && orders.size() > 0) {
			outState.putParcelableArrayList("orders", orders);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// With no saved entry this leaves orders null, and the adapter keeps its previous list
			// until the next successful page builds a new one. This relies on init having made
			// listAdapter already, because the views are injected before their state is restored.
			orders = savedInstanceState.getParcelableArrayList("orders");
			if (orders != null) {
				listAdapter.setData(orders);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	
	@AfterViews
	protected void afterViews(){
		init();
	}
	
	private void init() {
		
		loading = new FooterLoadingView(getActivity());
		loading.setText("上拉加载更多", "正在加载...", "已全部加载");
		// The footer is not selectable but still counts in the list's item count, and the bottom
		// check in the scroll listener depends on that.
		listView.addFooterView(loading, null, false);
		listAdapter = new OrderAdapter(getActivity());
		// A view built again for this instance shows the rows it already has.
		listAdapter.setData(orders);
		listView.setAdapter(listAdapter);
		
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getOrder(true,33);
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read through the list's own adapter, which wraps listAdapter because
				// a footer was added, so the position matches what is shown.
				Order order = (Order) parent.getAdapter().getItem(position);
				Intent todetail = new Intent(getActivity(),OrderDetail.class);
				todetail.putExtra("order", order);
				startActivity(todetail);
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否到底部
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 需要判断一些因素
					if (!swipeRefreshLayout.isRefreshing()
							&& !loading.isLoading()) {
						// The footer's loading flag is set before the request, so a second idle
						// stop at the bottom is ignored until the reply clears the flag.
						loading.setLoading(true);
						getOrder(false,33);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The first load runs only for a logged-in user and only once per instance, with the
		// spinner shown by hand because no gesture started it.
		if (QXApplication.getCurrentUser() != null && !isInit) {
			isInit=true;
			swipeRefreshLayout.setRefreshing(true);
			getOrder(true,33);
		}
	}
	
	
	void getOrder(boolean refresh,int orderStatus) {
		// Made on first use and then reused for every later page.
		if (userAction == null) {
			userAction = new UserAction(getActivity());
		}
		// With no user logged in there is nothing to load.
		if (QXApplication.getCurrentUser() == null) {
			swipeRefreshLayout.setRefreshing(false);
			loading.setLoading(false);
			return;
		}
	
		// Only a refresh goes back to page 1. A load-more reuses pageindex as the last successful
		// page left it.
		if (refresh)
		{pageindex = 1;}
		// The answer is matched to the page it was asked for, so a refresh sent while a later page
		// is still out cannot be mixed up with it.
		final int page = pageindex;
		String token = QXApplication.getCurrentUser().getToken();
		// Asks for one page of pagesize (20) orders with this fragment's status. The callback
		// below handles success with rows, success with no rows, and an error code.
		userAction.getOrder(false, token, orderStatus, pageindex, pagesize, new ResultListener<ArrayList<Order>>() {

			@Override
			public void onResult(int errorCode, ArrayList<Order> result, Object extra,
					ProgressDialog dialog) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A page that the pager has dropped has no views; its data is still kept.
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				if (errorCode == 0) {
					if (result != null && result.size() > 0) {
						loading.setLoading(false);
						// Old rows are cleared only when the first page arrives, so they stay
						// shown while it loads.
						if (page == 1 && orders != null) {
							orders.clear();
						}
						if (orders == null) {
							orders = new ArrayList<Order>();
						}
						orders.addAll(result);
						listAdapter.setData(orders);
						listAdapter.notifyDataSetChanged();
						// For example, page 1 with 20 rows sets pageindex to 2, so the next
						// load-more asks for page 2. The value comes from page, not pageindex, so
						// each reply advances from the page it actually asked for.
						pageindex = page + 1;
					} else {
						// An empty reply leaves pageindex where it was (an empty page 3 keeps it
						// at 3) and marks the footer as complete. Only an empty first page also
						// empties the adapter.
						if (page == 1) {
							listAdapter.clear();
						}
						loading.complete();
					}
				} else {
					// On an error only the footer is reset and pageindex stays the same, so the
					// next load-more asks for the same page again.
					loading.setLoading(false);
				}
			}
		});
	}
	
}
