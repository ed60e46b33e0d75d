package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

/**
 * Order list for status 420, fetched 20 per page. Pull-to-refresh reloads from page 1, and
 * scrolling onto the footer appends the next page.
 */
@EFragment(R.layout.fragment_layout1_a1)
public class Fragment1A7 extends Fragment{

	@ViewById(R.id.listView)
    protected ListView listView;
	@ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout; 
	UserAction userAction;
	int pageindex = 1;
	int pagesize = 20;
	private ArrayList<Order> orders = new ArrayList<Order>();
	private OrderAdapter listAdapter; 
	boolean isInit = false;
	private FooterLoadingView loading;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty list is not saved. On restore the key is then missing and orders becomes null,
		// which onResult handles by creating a new list.
		if(orders!=null&&orders.size()>0){
			outState.putParcelableArrayList("orders", orders);
		}
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState!=null){
			orders = savedInstanceState.getParcelableArrayList("orders");
			if(orders!=null){
				// listAdapter comes from init(), which must already have run when state is
				// restored.
				listAdapter.setData(orders);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	@AfterViews
    protected void afterViews() {
        init();
    }
	
	private void init(){
		loading = new FooterLoadingView(getActivity());
		loading.setText("上拉加载更多", "正在加载...", "已全部加载");
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(loading, null, false);
		listAdapter = new OrderAdapter(getActivity());
		// A view built again for this instance shows the rows it already has.
		listAdapter.setData(orders);
		listView.setAdapter(listAdapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getOrder(true, 420);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Order order = (Order) parent.getAdapter().getItem(position);
				Intent todetail = new Intent(getActivity(),OrderDetail.class);
				todetail.putExtra("order", order);
				startActivity(todetail);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row, the footer, in view and no
				// pull refresh running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& view.getLastVisiblePosition() == view.getCount() - 1 
	                    && !swipeRefreshLayout.isRefreshing()) {
	                if (!loading.isLoading()) {
	                	// Marked as loading before the request, so another idle event cannot fetch
	                	// the same page twice.
	                	loading.setLoading(true);
	                	getOrder(false, 420);
	                }
	            }}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		// isInit limits the first load to once per fragment instance, and it runs only with a user.
		if ((QXApplication.getCurrentUser() != null) && (!isInit)) {
			isInit = true;
			swipeRefreshLayout.setRefreshing(true);
			getOrder(true, 420);
		}
	}
	void getOrder(boolean refresh, int orderStatus){
		if (userAction == null) {
			userAction = new UserAction(getActivity());
		}
		// With no user logged in there is nothing to load.
		if (QXApplication.getCurrentUser() == null) {
			swipeRefreshLayout.setRefreshing(false);
			loading.setLoading(false);
			return;
		}
		if (refresh) {
			pageindex = 1;
		}
		// The answer is matched to the page it was asked for, so a refresh sent while a later page
		// is still out cannot be mixed up with it.
		final int page = pageindex;
		String token = QXApplication.getCurrentUser().getToken();
		userAction.getOrder(false, token, orderStatus, pageindex, pagesize, 
				new ResultListener<ArrayList<Order>>() {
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
								// Page 1 replaces the list, so a refresh does not append to old
								// rows.
								if (page == 1) {
									if (orders != null) {
										orders.clear();
									}
								} 
								if (orders == null) {
									orders = new ArrayList<Order>();
								}
								orders.addAll(result);
								listAdapter.setData(orders);
								listAdapter.notifyDataSetChanged();
								// Advances only after a non-empty page: after pages 1 and 2 load
								// it is 3, while a failed or empty page is asked for again.
								pageindex = page + 1;
							}else{
								// An empty page means there is no more data, so the footer shows
								// its end state. An empty page 1 leaves no old rows.
								if (page == 1) {
									listAdapter.clear();
								}
								loading.complete();
							}
						}else{
							// On error the footer is released so a later scroll can retry.
							loading.setLoading(false);						}
					}
				});
	}
}
