/*
 * Shows a paged list of promotions for the current user's window, with pull-to-refresh, and loads
 * the next page when the list is scrolled to its end. A clickable footer opens the add screen for
 * a result, and an OK result with request code 355 reloads from page 1. The list in proms survives
 * recreation through the saved-state bundle, while pageindex, isloading and the captured page
 * number keep refreshes and paging requests apart.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvevio.seller.action.GeneralAction;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.adapter.PromotAdapter;
import com.cyvevio.seller.bean.Promotion;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout1_a1)
public class Fragment2A1 extends Fragment{

	@ViewById(R.id.listView)
    protected ListView listView;
	@ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout; 
	boolean isInit = false;
	/**
	 * Set when a scroll starts a page request, and cleared by its response or by the no-user
	 * return, so only one paging request runs at a time.
	 */
	boolean isloading = false;
	/**
	 * The next page to ask for, counted from 1; a refresh resets it, and each accepted non-empty
	 * page moves it on by one.
	 */
	int pageindex = 1;
	int pagesize = 20;
	View footer;
	ArrayList<Promotion> proms = new ArrayList<Promotion>();
	UserAction userAction;
	GeneralAction action;
	PromotAdapter listAdapter; 
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty list is not saved; on restore the missing key then gives a null proms, which
		// the response handler replaces with a new list.
		if(proms!=null&&proms.size()>0){
			outState.putParcelableArrayList("proms", proms);
		}
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState!=null){
			proms = savedInstanceState.getParcelableArrayList("proms");
			if(proms!=null){
				listAdapter.setData(proms);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Fragment2A1 onActivityResult requestCode == "+requestCode);
		if(requestCode == 355 && resultCode == Activity.RESULT_OK){
			getPromList(true);
		}
	}
	
	@AfterViews
    protected void afterViews() {
        init();
    }
	
	private void init(){
		// Added with the one-argument call, the footer stays selectable, so its click listener
		// works; it also counts in getCount, which the scroll check uses.
		footer = View.inflate(getActivity(), R.layout.f2_list1_footer, null);
		listView.addFooterView(footer);
		listAdapter = new PromotAdapter(getActivity());
		listView.setAdapter(listAdapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getPromList(true);
			}
		});
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AddPromtion_.class);
				// 355 is the request code onActivityResult checks; the request goes through the
				// activity, so the result reaches this fragment only when it is passed on to it.
				getActivity().startActivityForResult(intent, 355);
			} 
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is the last row, so this fires when scrolling stops with the footer
				// visible and no refresh is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& view.getLastVisiblePosition() == view.getCount() - 1 
	                    && !swipeRefreshLayout.isRefreshing()) {
	                if (!isloading) {
	                	isloading = true;
	                	getPromList(false);
	                }
	            }}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		// The first load runs once per instance and only when there is a user.
		if ((QXApplication.getCurrentUser() != null) && (!isInit)) {
			isInit = true;
			swipeRefreshLayout.setRefreshing(true);
			getPromList(true);
		}
	}
	
	private void getPromList(boolean refresh) {
		if (action == null) {
			action = new GeneralAction(getActivity());
		}
		// With no user logged in there is nothing to load.
		if (QXApplication.getCurrentUser() == null) {
			swipeRefreshLayout.setRefreshing(false);
			isloading = false;
			return;
		}
		if (refresh) {
			pageindex = 1;
		}
		// Example: with pageindex at 3, a refresh sets it to 1, and a late reply for page 3 then
		// fails the page == pageindex test.
		final int page = pageindex;
		// A fixed token is sent here, and the user's id serves as the window id.
		String token = "default";
		int windowId = QXApplication.getCurrentUser().getId();
		action.getPromotion(false, token, windowId, pageindex, pagesize, 
				new ResultListener<ArrayList<Promotion>>() {
					@Override
					public void onResult(int errorCode, ArrayList<Promotion> result, Object extra,
							ProgressDialog dialog) {
						// Every response ends the refresh spinner and the paging request. A failed
						// or empty response leaves the list and pageindex unchanged, so the next
						// scroll asks for the same page again. A reply for another page than the
						// one now expected (a refresh began, or that page already came) is dropped.
						// A page that the pager has dropped has no views; its data is still kept.
						if (swipeRefreshLayout != null) {
							swipeRefreshLayout.setRefreshing(false);
						}
						isloading = false;
						if (errorCode == 0 && result != null && result.size() > 0 && page == pageindex) {
							if (pageindex == 1) {
								if (proms != null) {
									proms.clear();
								}
							} 
							if (proms == null) {
								proms = new ArrayList<Promotion>();
							}
							proms.addAll(result);
							listAdapter.setData(proms);
							listAdapter.notifyDataSetChanged();
							// Example: page 1 with 20 rows leaves pageindex at 2, so the next
							// scroll asks for page 2.
							pageindex++;
						}
					}
				});
	}
}
