/*
 * Loads a seller's orders by status code and shows them in three switchable lists, each inside its
 * own SwipeRefreshLayout. The outer radio group picks which layout is visible. The first list
 * carries a header whose six buttons pick status 21, 31, 41, 50, 33 or 32, and all six are shown
 * through listAdapter1; statuses 420 and 60 each have their own list and adapter. Every load goes
 * through getOrder, which picks the status's page counter and sends one request through
 * UserAction; its callback appends the page to that status's list and advances the counter.
 * afterViews must build the adapters before any load, because getOrder touches listAdapter1
 * whenever a user is present.
 */
package com.cyvevio.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.adapter.OrderAdapter;
import com.cyvevio.seller.bean.Order;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.view.NumberButton;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout1)
public class Fragment1 extends Fragment {

    /**
     * Outer tab group. Its listener in bindEvent decides which of the three refresh layouts is
     * visible.
     */
    @ViewById(R.id.buttons)
    protected RadioGroup buttons;
    @ViewById(R.id.isgoing)
    protected RadioButton isgoing;
    @ViewById(R.id.payback)
    protected RadioButton payback;
    @ViewById(R.id.havedone)
    protected RadioButton havedone;
    @ViewById(R.id.swipeRefreshLayout1)
    protected SwipeRefreshLayout swipeRefreshLayout1;
    @ViewById(R.id.listView1)
    protected ListView listView1;
    @ViewById(R.id.swipeRefreshLayout2)
    protected SwipeRefreshLayout swipeRefreshLayout2;
    @ViewById(R.id.listView2)
    protected ListView listView2;
    @ViewById(R.id.swipeRefreshLayout3)
    protected SwipeRefreshLayout swipeRefreshLayout3;
    @ViewById(R.id.listView3)
    protected ListView listView3;

    /**
     * Status group inside the first list's header. initData assigns it, and getIsGoingStatus reads
     * it when the first layout is pulled to refresh.
     */
    RadioGroup radioGroup;
    NumberButton payed;
    NumberButton accept;
    NumberButton sending;
    NumberButton evaluate;
    NumberButton cancelled;
    NumberButton refused;

    /**
     * listAdapter1 serves the six header statuses, listAdapter2 serves status 420 and listAdapter3
     * serves status 60.
     */
    private OrderAdapter listAdapter1;
    private OrderAdapter listAdapter2;
    private OrderAdapter listAdapter3;
    UserAction userAction;
    /**
     * One list per status. listAdapter1 is shared by six of them and points at the list of the
     * status last requested.
     */
    private ArrayList<Order> yifukuan = new ArrayList<>();
    private ArrayList<Order> yisouli = new ArrayList<>();
    private ArrayList<Order> peisongzhong = new ArrayList<>();
    private ArrayList<Order> daipingjia = new ArrayList<>();
    private ArrayList<Order> yiquxiao = new ArrayList<>();
    private ArrayList<Order> yijujue = new ArrayList<>();
    private ArrayList<Order> yituikuan = new ArrayList<>();
    private ArrayList<Order> yiwancheng = new ArrayList<>();

    /**
     * Each flag is cleared the first time its tab is selected, so the outer listener loads that
     * tab only once. Later loads come from pull-to-refresh or, on the first tab, from the header
     * buttons.
     */
    boolean firstLoad1 = true;
    boolean firstLoad2 = true;
    boolean firstLoad3 = true;
    /**
     * Each counter holds the next page to request for its status, starting at 1. A refresh resets
     * it to 1, and each non-empty response sets it to the page after the one it answers.
     */
    int pageIndex21 = 1;//已付款订单
    int pageIndex31 = 1;//已受理订单
    int pageIndex41 = 1;
    int pageIndex50 = 1;//待评价订单
    int pageIndex33 = 1;//已取消订单
    int pageIndex32 = 1;//已拒绝
    int pageIndex420 = 1;//已退
    int pageIndex60 = 1;//已完成
    /**
     * Rows asked for per page, sent with every request.
     */
    int pageSize = 20;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @AfterViews
    protected void afterViews() {
        // Outer listeners are bound before initData runs, so the buttons.check call at its end
        // reaches the outer listener. That call switches layouts and may load a tab, which needs
        // the adapters that initData has just created.
        bindEvent();
        initData();
    }

    private void bindEvent() {

        swipeRefreshLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads page 1 of whichever header status is checked at the moment of the pull.
                getOrder(true, getIsGoingStatus());
            }
        });
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Second layout holds the 420 list.
                getOrder(true, 420);
            }
        });
        swipeRefreshLayout3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Third layout holds the 60 list.
                getOrder(true, 60);
            }
        });
        buttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Exactly one layout is made visible and the other two are hidden. On a tab's
                // first visit it loads with refresh false; because the counter still starts at 1,
                // this is page 1 anyway, and the old rows are cleared when it arrives.
                if (i == R.id.payback) {  // refunded orders tab
                    swipeRefreshLayout1.setVisibility(View.GONE);
                    swipeRefreshLayout2.setVisibility(View.VISIBLE);
                    swipeRefreshLayout3.setVisibility(View.GONE);
                    if (firstLoad2) {
                        firstLoad2 = false;
                        getOrder(false, 420);
                    }
                } else if (i == R.id.havedone) {
                    swipeRefreshLayout1.setVisibility(View.GONE);
                    swipeRefreshLayout2.setVisibility(View.GONE);
                    swipeRefreshLayout3.setVisibility(View.VISIBLE);
                    if (firstLoad3) {
                        firstLoad3 = false;
                        getOrder(false, 60);
                    }
                } else {
                    swipeRefreshLayout1.setVisibility(View.VISIBLE);
                    swipeRefreshLayout2.setVisibility(View.GONE);
                    swipeRefreshLayout3.setVisibility(View.GONE);
                    if (firstLoad1) {
                        firstLoad1 = false;
                        getOrder(false, 21);
                    }
                }
            }
        });
    }

    private void initData() {

        // The header is inflated without a parent because the ListView takes ownership of it.
        View header = View.inflate(getActivity(), R.layout.f1_list_header, null);
        radioGroup = (RadioGroup) header.findViewById(R.id.radioGroup);
        payed = (NumberButton) header.findViewById(R.id.radioButton1);
        accept = (NumberButton) header.findViewById(R.id.radioButton2);
        sending = (NumberButton) header.findViewById(R.id.radioButton3);
        evaluate = (NumberButton)header.findViewById(R.id.radioButton4);
        cancelled = (NumberButton)header.findViewById(R.id.radioButton5);
        refused = (NumberButton)header.findViewById(R.id.radioButton6);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        listView1.addHeaderView(header);
        // This runs before the group's listener is attached below, so checking the button sends no
        // request.
        payed.setChecked(true);//伪选取，改变背景
        listAdapter1 = new OrderAdapter(getActivity());
        listView1.setAdapter(listAdapter1);

        listAdapter2 = new OrderAdapter(getActivity());
        listView2.setAdapter(listAdapter2);
        listAdapter3 = new OrderAdapter(getActivity());
        listView3.setAdapter(listAdapter3);

        // Picking a header status loads it with refresh false, which requests that status's stored
        // next page rather than page 1. For example, after status 31 got 20 rows on page 1,
        // pageIndex31 is 2; picking it again requests page 2 and adds those rows after the first
        // 20.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                switch (i) {
                    case R.id.radioButton1:
                        getOrder(false, 21);
                        break;
                    case R.id.radioButton2:
                        getOrder(false, 31);
                        break;
                    case R.id.radioButton3:
                        getOrder(false, 41);
                        break;
                    case R.id.radioButton4:
                        getOrder(false, 50);
                        break;
                    case R.id.radioButton5:
                        getOrder(false, 33);
                        break;
                    case R.id.radioButton6:
                        getOrder(false, 32);
                        break;
                }
            }
        });

        // The first request only starts when a user is present.
        if (QXApplication.getCurrentUser() != null) {
            // Refresh true resets pageIndex21 to 1, so the first page replaces whatever yifukuan
            // holds.
            getOrder(true, 21);
        }

        // Selecting isgoing goes through the outer listener, which makes swipeRefreshLayout1 the
        // visible layout.
        buttons.check(R.id.isgoing);
        isgoing.setChecked(true);
    }

    /**
     * Refresh resets the status's counter to 1; otherwise the stored next page is requested.
     * Before sending, each header status points listAdapter1 at its own list. Statuses 420 and 60
     * only pick their counter, because their adapters are filled in the callback. A status that
     * matches no case requests page 1, and its reply matches no case in the callback either.
     */
    void getOrder(boolean refresh, int orderStatus) {
        if (userAction == null)
            userAction = new UserAction(getActivity());
        // With no user logged in there is nothing to load.
        if (QXApplication.getCurrentUser() == null) {
            // All three spinners are stopped, since the code does not track which layout started
            // the pull.
            swipeRefreshLayout1.setRefreshing(false);
            swipeRefreshLayout2.setRefreshing(false);
            swipeRefreshLayout3.setRefreshing(false);
            return;
        }

        String token = null;

        token = QXApplication.getCurrentUser().getToken();


        // Default page for a status code outside the switch.
        int pageIndex = 1;
        switch (orderStatus) {
            case 21:
                if (refresh)
                    pageIndex21 = 1;
                pageIndex = pageIndex21;
                listAdapter1.setData(yifukuan);
                break;
            case 31:
                if (refresh)
                    pageIndex31 = 1;
                pageIndex = pageIndex31;
                listAdapter1.setData(yisouli);
                break;
            case 32:
                if (refresh)
                    pageIndex32 = 1;
                pageIndex = pageIndex32;
                listAdapter1.setData(yijujue);
                break;
            case 33:
                if (refresh)
                    pageIndex33 = 1;
                pageIndex = pageIndex33;
                listAdapter1.setData(yiquxiao);
                break;
            case 41:
                if (refresh)
                    pageIndex41 = 1;
                pageIndex = pageIndex41;
                listAdapter1.setData(peisongzhong);
                break;
            case 50:
                if (refresh)
                    pageIndex50 = 1;
                pageIndex = pageIndex50;
                listAdapter1.setData(daipingjia);
                break;
            case 60:
                if (refresh)
                    pageIndex60 = 1;
                pageIndex = pageIndex60;
                break;
            case 420:
                if (refresh)
                    pageIndex420 = 1;
                pageIndex = pageIndex420;
                break;
        }
        // The header's list shows the picked status at once, even if its page brings no rows.
        listAdapter1.notifyDataSetChanged();
        // The answer is matched to the page it was asked for, so a refresh sent while a later page
        // is still out cannot be mixed up with it.
        final int page = pageIndex;

        // One request per call. The listener works on the captured page rather than on the live
        // counters.
        userAction.getOrder(false, token, orderStatus, pageIndex, pageSize, new ResultListener<ArrayList<Order>>() {

            @Override
            public void onResult(int errorCode, ArrayList<Order> result, Object extra,
                                 ProgressDialog dialog) {
                if (errorCode == 0) {
                    // The status is taken from extra as an Integer. It chooses which list,
                    // counter, adapter and spinner the reply updates.
                    int orderStatus = ((Integer) extra).intValue();
                    switch (orderStatus) {
                        case 21:
                            // The page asked for is checked when the response arrives, so after a
                            // refresh the old rows are cleared and the spinner stops. Later pages
                            // leave the spinner as it is.
                            if (page == 1) {
                                yifukuan.clear();
                                swipeRefreshLayout1.setRefreshing(false);
                            }
                            // A null or empty page leaves both the list and the counter as they
                            // are, so the next request repeats the same page. For example, with
                            // pageIndex21 at 3, an empty page 3 keeps it at 3.
                            if (result != null && result.size() > 0) {
                                yifukuan.addAll(result);
                                listAdapter1.setData(yifukuan);
                                // Worked case: page 1 returning 20 rows sets pageIndex21 to 2, and
                                // page 2 returning 5 rows sets it to 3.
                                pageIndex21 = page + 1;
                            }
                            // Notify runs even when nothing was added, so an empty page 1 shows an
                            // empty list after the clear above.
                            listAdapter1.notifyDataSetChanged();
                            break;
                        case 31:
                            if (page == 1) {
                                yisouli.clear();
                                swipeRefreshLayout1.setRefreshing(false);
                            }
                            if (result != null && result.size() > 0) {
                                yisouli.addAll(result);
                                listAdapter1.setData(yisouli);
                                pageIndex31 = page + 1;
                            }
                            listAdapter1.notifyDataSetChanged();
                            break;
                        case 32:
                            if (page == 1) {
                                yijujue.clear();
                                swipeRefreshLayout1.setRefreshing(false);
                            }
                            if (result != null && result.size() > 0) {
                                yijujue.addAll(result);
                                listAdapter1.setData(yijujue);
                                pageIndex32 = page + 1;
                            }
                            listAdapter1.notifyDataSetChanged();
                            break;
                        case 33:
                            if (page == 1) {
                                yiquxiao.clear();
                                swipeRefreshLayout1.setRefreshing(false);
                            }
                            if (result != null && result.size() > 0) {
                                yiquxiao.addAll(result);
                                listAdapter1.setData(yiquxiao);
                                pageIndex33 = page + 1;
                            }
                            listAdapter1.notifyDataSetChanged();
                            break;
                        case 41:
                            if (page == 1) {
                                peisongzhong.clear();
                                swipeRefreshLayout1.setRefreshing(false);
                            }
                            if (result != null && result.size() > 0) {
                                peisongzhong.addAll(result);
                                listAdapter1.setData(peisongzhong);
                                pageIndex41 = page + 1;
                            }
                            listAdapter1.notifyDataSetChanged();
                            break;

                        case 50:
                            if (page == 1) {
                                daipingjia.clear();
                                swipeRefreshLayout1.setRefreshing(false);
                            }
                            if (result != null && result.size() > 0) {
                                daipingjia.addAll(result);
                                listAdapter1.setData(daipingjia);
                                pageIndex50 = page + 1;
                            }
                            listAdapter1.notifyDataSetChanged();
                            break;
                        // Replies for status 420 go to the second layout and listAdapter2.
                        case 420:
                            if (page == 1) {
                                yituikuan.clear();
                                swipeRefreshLayout2.setRefreshing(false);
                            }
                            if (result != null && result.size() > 0) {
                                yituikuan.addAll(result);
                                listAdapter2.setData(yituikuan);
                                pageIndex420 = page + 1;
                            }
                            listAdapter2.notifyDataSetChanged();
                            break;
                        // Replies for status 60 go to the third layout and listAdapter3.
                        case 60:
                            if (page == 1) {
                                yiwancheng.clear();
                                swipeRefreshLayout3.setRefreshing(false);
                            }
                            if (result != null && result.size() > 0) {
                                yiwancheng.addAll(result);
                                listAdapter3.setData(yiwancheng);
                                pageIndex60 = page + 1;
                            }
                            listAdapter3.notifyDataSetChanged();
                            break;
                    }//end of switch
                } else {
                    int orderStatus = ((Integer) extra).intValue();
                    switch (orderStatus) {
                        case 50:
                        case 21:
                        case 31:
                        case 32:
                        case 33:
                        case 41:
                            swipeRefreshLayout1.setRefreshing(false);
                            break;
                        case 420:
                            swipeRefreshLayout2.setRefreshing(false);
                            break;
                        case 60:
                            swipeRefreshLayout3.setRefreshing(false);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Maps the checked header button to a status with the same codes the header listener uses. The
     * result is 21 when radioButton1 is checked or when none of buttons 2 to 6 is checked.
     */
    private int getIsGoingStatus() {
        int isGoingType = 21;
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
            isGoingType = 31;
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton3) {
            isGoingType = 41;
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton4) {
            isGoingType = 50;
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton5) {
            isGoingType = 33;
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton6) {
            isGoingType = 32;
        }
        return isGoingType;
    }
}
