/*
 * Shows a list of notices fetched through UserAction.getNoticeList with the current user's token.
 * The root view is inflated once and reused. Each onViewCreated binds the views and loads the list
 * with a progress dialog. Pull-to-refresh loads it again without the dialog. Every reply replaces
 * the adapter's whole data set and shows the empty view when nothing came back. getNotice needs a
 * logged-in user.
 */
package com.cyvevio.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.adapter.NoticeAdapter;
import com.cyvevio.seller.bean.Notice;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;

public class Fragment4 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated on the first onCreateView and returned again on later calls.
     */
    View rootView;
    private ImageButton topbarLeft;

    private TextView topbarText;

    private ListView list;

    private View empty;
    SwipeRefreshLayout swipeRefreshLayout;
    NoticeAdapter listAdapter;
    UserAction action;

    /**
     * Sent with every request as it stands. No shown code changes it, so each request asks for
     * page 1 with 20 items.
     */
    int pageIndex = 1;
    int pageSize = 20;
    boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_layout4, container, false);
        } else {
            // Reuse the cached view; detach it from any previous parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // The first load shows a progress dialog, and refresh loads do not.
        getNotice(true, true);
    }

    private void init(View root) {
        topbarLeft = (ImageButton) root.findViewById(R.id.top_bar_left);
        topbarText = (TextView) root.findViewById(R.id.top_bar_text);
        topbarLeft.setVisibility(View.INVISIBLE);
        topbarText.setText("通知");
        empty = root.findViewById(R.id.empty);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        list = (ListView) root.findViewById(R.id.f4_listview);
        listAdapter = new NoticeAdapter(getActivity());
        list.setAdapter(listAdapter);
    }

    /**
     * showProgressBar is passed through to getNoticeList. The refresh argument does not change the
     * request.
     */
    private void getNotice(boolean showProgressBar, boolean refresh) {
        if (action == null) {
            action = new UserAction(getActivity());
        }
        // Needs a current user. getCurrentUser() must be non-null here.
        String token = QXApplication.getCurrentUser().getToken();
        action.getNoticeList(showProgressBar, token, pageIndex, pageSize, new ResultListener<ArrayList<Notice>>() {
            @Override
            public void onResult(int errorCode, ArrayList<Notice> data, Object errorMessage, ProgressDialog progressDialog) {
                // The dialog is dismissed and the spinner stopped on every reply, errors included.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
                // A null or empty reply shows the empty view, and any rows show the list.
                if (data == null || data.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                }
                // The adapter gets exactly this reply, which may be null, so the list shows only
                // the latest page.
                listAdapter.setData(data);
                listAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads without the progress dialog, since the swipe spinner is
        // already showing.
        getNotice(false, true);
    }
}
