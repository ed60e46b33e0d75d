/*
 * Shows the logged-in user's delivery times in a list that loads pages through
 * GeneralAction.getDelivertime. A pull-to-refresh or the first load asks for page 1 and replaces
 * the rows. An idle scroll that reaches the footer asks for the next page. The isloading flag and
 * the captured page number keep requests from overlapping or from adding a page twice. The footer
 * opens AddDeliverTime_, and when onActivityResult receives code 344 with RESULT_OK the list
 * reloads. Loaded rows are saved in the bundle under "times" and handed back to the adapter when
 * the view state is restored.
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
import com.cyvevio.seller.adapter.TimeAdapter;
import com.cyvevio.seller.bean.DeliverTime;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout1_a1)
public class Fragment2A3 extends Fragment {
    /**
     * The page the next request fetches, starting at 1. A refresh sets it back to 1, and it goes
     * up by one after each accepted non-empty page.
     */
    int pageindex = 1;
    int pagesize = 20;
    @ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.listView)
    protected ListView listView;
    /**
     * A footer row that opens AddDeliverTime_ with request code 344.
     */
    View footer;
    TimeAdapter listAdapter;
    GeneralAction action;
    UserAction userAction;


    /**
     * Ensures the automatic load in init() happens only on the first call.
     */
    boolean isInit = false;
    /**
     * True from the moment the scroll listener sends a next-page request until its callback runs,
     * or until the no-user check clears it. While true, further bottom-of-list scrolls are
     * ignored.
     */
    boolean isloading = false;

    /**
     * The rows collected over all loaded pages, shared with the adapter. It may become null after
     * a restore when the bundle has no "times" key.
     */
    ArrayList<DeliverTime> times = new ArrayList<>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when the list is empty, so a restore then yields null.
        if(times!=null&&times.size()>0){
            outState.putParcelableArrayList("times",times);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Swaps in the saved rows. This relies on init() having already created listAdapter.
            times=savedInstanceState.getParcelableArrayList("times");
            System.out.println("onViewStateRestored times === "+ times);
            if(times!=null){
                listAdapter.setData(times);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 344 matches the footer's launch. A successful result reloads page 1.
        if (requestCode == 344 && resultCode == Activity.RESULT_OK) {
            getDelivertime(true);

        }
    }

    @AfterViews
    protected void afterViews() {
        // The bound views are available at this point, and init() depends on them.
        init();
    }


    private void init() {
        footer = View.inflate(getActivity(), R.layout.f2_list3_footer, null);
        // The footer goes on before setAdapter, because older ListView versions reject footers
        // added after an adapter is set.
        listView.addFooterView(footer);

        listAdapter = new TimeAdapter(getActivity());
        listView.setAdapter(listAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDelivertime(true);

            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddDeliverTime_.class);
                getActivity().startActivityForResult(intent, 344);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The footer counts in getCount(), so with 20 times loaded the count is 21 and
                    // the check passes when position 20 is the last one visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // A refresh in progress or an outstanding page request blocks a new one.
                        if (!swipeRefreshLayout.isRefreshing() && !isloading) {
                            isloading = true;
                            getDelivertime(false);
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
            // Turns on the spinner by hand, because setRefreshing(true) does not call the refresh
            // listener.
            swipeRefreshLayout.setRefreshing(true);
            getDelivertime(true);
        }
    }


    /**
     * A refresh resets to page 1. Otherwise the current pageindex is requested. GeneralAction is
     * built on the first call.
     */
    private void getDelivertime(boolean refresh) {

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
        // Saved so the callback can check that the reply matches the page still expected.
        final int page = pageindex;
        // The token sent is always the literal "default", and the user's id goes in as windowId.
        String token="default";
        int windowId=QXApplication.getCurrentUser().getId();
        action.getDelivertime(false, token, windowId, pageindex, pagesize, new ResultListener<ArrayList<DeliverTime>>() {
                             @Override
                             public void onResult(int errorCode, ArrayList<DeliverTime> deliverTimes, Object extra, ProgressDialog progressDialog) {
                                 // The refresh indicator and the paging request stop whether the
                                 // call succeeded or not.
                                 // A page that the pager has dropped has no views; its data is still kept.
                                 if (swipeRefreshLayout != null) {
                                     swipeRefreshLayout.setRefreshing(false);
                                 }
                                 isloading = false;
                                 if(errorCode==0){
                                     // An empty page or error changes nothing, so the same
                                     // pageindex is requested again later. A reply for another
                                     // page than the one now expected (a refresh began, or that
                                     // page already came) is dropped.
                                     if(deliverTimes!=null&&deliverTimes.size()>0&&page==pageindex)
                                     {
                                         // Page 1 replaces the list, and later pages are appended
                                         // to it.
                                         if (pageindex == 1 && times != null) {
                                             times.clear();
                                         }
                                         if (times == null) {
                                             times = new ArrayList<DeliverTime>();
                                         }
                                         times.addAll(deliverTimes);
                                         listAdapter.setData(times);
                                         listAdapter.notifyDataSetChanged();
                                         // Advances only after a successful, non-empty page for
                                         // the expected index.
                                         pageindex++;
                                     }
                                 }
                             }
                         }

        );
    }
}
