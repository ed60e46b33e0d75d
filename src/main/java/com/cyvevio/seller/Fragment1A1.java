/*
 * Shows a paged list of orders with status 21. It offers pull-to-refresh, loads the next page when
 * the list is scrolled to its footer, and opens a detail screen for a tapped row. init builds the
 * footer and adapter, binds the listeners and starts the first load once per instance. getOrder
 * sends the request, and its callback clears on page 1, appends the rows and advances pageindex.
 * The rows survive a state save through the instance bundle.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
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

@EFragment(R.layout.fragment_layout1_a1)
public class Fragment1A1 extends Fragment {
    @ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.listView)
    protected ListView listView;
    private OrderAdapter listAdapter;
    private FooterLoadingView loading;
    UserAction userAction;
    /**
     * Next page to request. It starts at 1, refresh resets it, and only a non-empty page advances
     * it.
     */
    int pageindex = 1;
    int pagesize = 20;
    private ArrayList<Order> orders = new ArrayList<>();
    /**
     * init runs every time the view is built, but the first load runs only once per instance.
     * Later rebuilds show the rows already kept in orders.
     */
    boolean isInit = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, so the key can be missing on restore.
        if (orders != null && orders.size() > 0) {
            outState.putParcelableArrayList("orders", orders);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key leaves orders null. The callback builds a new list in that case before
            // adding rows.
            orders = savedInstanceState.getParcelableArrayList("orders");
            System.out.println("onViewStateRestored orders === " + orders);
            if (orders != null) {
                listAdapter.setData(orders);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @AfterViews
    protected void afterViews() {
        init();
    }

    private void init() {
        loading = new FooterLoadingView(getActivity());
        loading.setText("上拉加载更多", "正在加载...", "已全部加载");
        // The footer is added before setAdapter and cannot be selected.
        listView.addFooterView(loading, null, false);
        listAdapter = new OrderAdapter(getActivity());
        // A view built again for this instance shows the rows it already has.
        listAdapter.setData(orders);
        listView.setAdapter(listAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getOrder(true, 21);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // getAdapter is the wrapper with the unselectable footer, so i needs no offset.
                Order order = (Order) ((Adapter) adapterView.getAdapter()).getItem(i);
                Intent todetail = new Intent(getActivity(), OrderDetail.class);
                todetail.putExtra("order", order);
                startActivity(todetail);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The count includes the footer, so this matches when the footer is the last
                    // visible item. For example, with 20 rows the count is 21 and the last visible
                    // position is 20. The loading and refreshing checks keep a second request from
                    // starting while one is out.
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1
                            && !swipeRefreshLayout.isRefreshing() && !loading.isLoading()) {
                        loading.setLoading(true);
                        getOrder(false, 21);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        if (QXApplication.getCurrentUser() != null && !isInit) {
            isInit = true;
            // The spinner is turned on in code because no swipe started this load.
            swipeRefreshLayout.setRefreshing(true);
            getOrder(true, 21);
        }
    }

    /**
     * Refresh resets pageindex to 1 before the page is captured. Every caller here passes status
     * 21.
     */
    void getOrder(boolean refresh, int orderStatus) {
        if (userAction == null)
            userAction = new UserAction(getActivity());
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
        String token = null;

        token = QXApplication.getCurrentUser().getToken();
        userAction.getOrder(false, token, orderStatus, pageindex, pagesize, new ResultListener<ArrayList<Order>>() {

            @Override
            public void onResult(int errorCode, ArrayList<Order> result, Object extra,
                                 ProgressDialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    // The listener may be handed a progress dialog, which is closed if it is
                    // showing.
                    dialog.dismiss();
                }
                // The spinner stops on every response, success or error.
                // A page that the pager has dropped has no views; its data is still kept.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (errorCode == 0) {

                    if (result != null && result.size() > 0) {
                        loading.setLoading(false);

                        // Old rows are cleared only when page 1 comes back, so they stay shown
                        // while it loads.
                        if (page == 1 && orders != null) {
                            orders.clear();
                        }
                        if (orders == null) {
                            orders = new ArrayList<>();
                        }
                        orders.addAll(result);
                        listAdapter.setData(orders);
                        listAdapter.notifyDataSetChanged();
                        // Worked case: page 1 returning 20 rows sets pageindex to 2, so the next
                        // scroll to the footer asks for page 2.
                        pageindex = page + 1;
                    } else {
                        // An empty page marks the footer as complete and leaves pageindex
                        // unchanged. An empty page 1 leaves no old rows.
                        if (page == 1) {
                            listAdapter.clear();
                        }
                        loading.complete();
                    }
                } else {
                    // On an error the footer leaves its loading state and pageindex stays the
                    // same, so the next scroll to the footer asks for the same page again.
                    loading.setLoading(false);
                }
            }
        });
    }
}
