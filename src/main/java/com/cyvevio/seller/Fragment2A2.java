/*
 * Shows the logged-in user's dishes in a list that loads one page at a time through
 * GeneralAction.getDish. Pull-to-refresh and the first automatic load ask for page 1 and replace
 * the list. Stopping a scroll with the last row visible asks for the next page. pageindex,
 * isloading and the swipe spinner are shared by the scroll listener, the refresh listener and the
 * network callback, and they keep a single page request running at a time. The collected rows go
 * into the saved-instance bundle under "dishs" and are handed back to the adapter when the view
 * state is restored.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvevio.seller.action.GeneralAction;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.adapter.DishAdapter;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 菜品管理
 *
 */
@EFragment(R.layout.fragment_layout1_a1)
public class Fragment2A2 extends Fragment {
    /**
     * The 1-based page that the next request asks for. It is set to 1 on refresh and goes up only
     * after a non-empty reply for that page, so after pages 1 and 2 have loaded it is 3.
     */
    int pageindex = 1;
    int pagesize = 20;
    @ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.listView)
    protected ListView listView;
    /**
     * A row below the dishes that opens AddDish_ when tapped.
     */
    View footer;
    DishAdapter listAdapter;
    GeneralAction action;
    UserAction userAction;


    /**
     * All rows loaded so far, across pages, and the list the adapter shows. It becomes null after
     * a restore from a bundle that holds no "dishs" key, which is why the code checks for null
     * before using it.
     */
    ArrayList<Dish> dishs = new ArrayList<>();
    /**
     * Makes the automatic first load in init() run at most once for each fragment instance.
     */
    boolean isInit = false;
    /**
     * Set by the scroll listener just before a next-page request and cleared by the callback or by
     * the no-user exit. While it is set, a second idle scroll at the bottom sends no request.
     */
    boolean isloading = false;
    /**
     * Passed to every getDish request unchanged.
     */
    int orderby = 0;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved, so a later restore reads null for "dishs".
        if(dishs!=null&&dishs.size()>0){
            outState.putParcelableArrayList("dishs",dishs);
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
          // Replaces the rows with the saved list. listAdapter must already exist here; init()
          // creates it.
          dishs=savedInstanceState.getParcelableArrayList("dishs");
            System.out.println("onViewStateRestored dishs === "+ dishs);
            if(dishs!=null){
                listAdapter.setData(dishs);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code with RESULT_OK reloads from page 1 and replaces the current rows.
        if (requestCode == 1331 && resultCode == Activity.RESULT_OK) {
            getDish(true);

        }
        if (requestCode == 542 && resultCode == Activity.RESULT_OK) {
            getDish(true);

        }
    }

    @AfterViews
    protected void afterViews() {
        // Runs once the annotated views are bound, so swipeRefreshLayout and listView are non-null
        // inside init().
        init();
    }


    private void init() {
        footer = View.inflate(getActivity(), R.layout.f2_list2_footer, null);
        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(footer);

        listAdapter = new DishAdapter(getActivity());
        listView.setAdapter(listAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDish(true);

            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toadd = new Intent(getActivity(), AddDish_.class);
                getActivity().startActivityForResult(toadd, 1331);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DishDetailActivity.class);
                // parent.getAdapter() is the ListView's wrapping adapter, so position counts in
                // that adapter. The item is cast to Parcelable so it can travel as the "dish"
                // extra.
                intent.putExtra("dish", (Parcelable) parent.getAdapter().getItem(position));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount() includes the footer. With 20 dishes the count is 21, so this is
                    // true once position 20, the footer, is visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Skips the request while a pull-to-refresh is running or a page request
                        // is already in flight.
                        if (!swipeRefreshLayout.isRefreshing() && !isloading) {
                            isloading = true;
                            getDish(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        if (QXApplication.getCurrentUser() != null && !isInit) {
            isInit = true;
            // setRefreshing(true) only shows the spinner and does not call onRefresh, so the load
            // starts on the next line.
            swipeRefreshLayout.setRefreshing(true);
            getDish(true);
        }
    }


    /**
     * refresh true restarts at page 1. refresh false asks for the current pageindex. The action
     * object is created on first use.
     */
    private void getDish(boolean refresh) {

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
        // Records which page this request is for, so the callback can tell whether the reply is
        // still wanted.
        final int page = pageindex;
        // Every request sends the fixed token "default" and uses the current user's id as
        // windowId.
        String token="default";
        int windowId=QXApplication.getCurrentUser().getId();
        action.getDish(false,token,windowId, pageindex, pagesize,orderby, new ResultListener<ArrayList<Dish>>() {
            @Override
            public void onResult(int errorCode, ArrayList<Dish> dishes, Object extra, ProgressDialog progressDialog) {
                // The spinner and the paging request are cleared on every result, errors included.
                // A page that the pager has dropped has no views; its data is still kept.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                isloading = false;
                if(errorCode==0){
                    // An error or empty page leaves the list and pageindex untouched, so the next
                    // scroll re-requests the same page. A reply for another page than the one now
                    // expected (a refresh began, or that page already came) is dropped.
                    if(dishes!=null&&dishes.size()>0&&page==pageindex)
                    {
                        // A reply for page 1 replaces the existing rows instead of adding to them.
                        if(pageindex==1&&dishs!=null){
                            dishs.clear();
                        }
                        if (dishs == null) {
                            dishs = new ArrayList<Dish>();
                        }
                        dishs.addAll(dishes);
                        listAdapter.setData(dishs);
                        listAdapter.notifyDataSetChanged();
                        // Moves to the next page only after a page has been added.
                        pageindex++;
                    }
                }

            }
        });
    }
}
