/*
 * Shows the order screen as a tab strip over a pager with eight pages, one per status title, and
 * each page is its own fragment nested under this one. afterViews hides both top-bar buttons, sets
 * the title text, attaches the pager adapter and only then attaches the indicator. Activity
 * results that reach this fragment are passed on to its child fragments.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout1_a)
public class Fragment1A extends Fragment {

    @ViewById(R.id.top_bar_left)
    protected ImageButton topbarLeft;
    @ViewById(R.id.top_bar_right)
    protected ImageButton topbarRight;
    @ViewById(R.id.top_bar_text)
    protected TextView topbarText;

    @AfterViews
    public void afterViews() {
        topbarLeft.setVisibility(View.INVISIBLE);
        topbarRight.setVisibility(View.INVISIBLE);
        topbarText.setText("订单");
        // The adapter is built on this fragment's child fragment manager, so the pages are the
        // child fragments that onActivityResult forwards to.
        viewpager.setAdapter(new NewsPagerAdapter(this));
        // The indicator builds its tabs from the pager's adapter, so it is attached after
        // setAdapter.
        indicator.setViewPager(viewpager);
    }

    @ViewById(R.id.viewpager)
    protected ViewPager viewpager;

    @ViewById(R.id.indicator)
    protected TabPageIndicator indicator;

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将结果转发给子fragment
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // Entries in the child list can be null, and those are skipped.
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public class NewsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Caches one fragment per position, so getItem returns the same instance each time the
         * pager asks for that position again.
         */
        SparseArray<Fragment> frags = new SparseArray<Fragment>();
        SparseArray<String> titles = new SparseArray<String>();

        /**
         * Titles fix both the page count (eight) and each tab's label.
         */
        public NewsPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
            titles.put(0, "已付款");
            titles.put(1, "已受理");
            titles.put(2, "配送中");
            titles.put(3, "待评价");
            titles.put(4, "已取消");
            titles.put(5, "已拒绝");
            titles.put(6, "已退款");
            titles.put(7, "已完成");
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = frags.get(position);
            if (null == frag) {
                if (0 == position) {
                    frag = new Fragment1A1_();
                } else if (1 == position) {
                    frag = new Fragment1A2_();
                } else if (2 == position) {
                    frag = new Fragment1A3_();
                } else if (3 == position) {
                    frag = new Fragment1A4_();
                } else if (4 == position) {
                    frag = new Fragment1A5_();
                } else if (5 == position) {
                    frag = new Fragment1A6_();
                } else if (6 == position) {
                    frag = new Fragment1A7_();
                } else {
                    frag = new Fragment1A8_();
                }
                frags.put(position, frag);
            }
            return frag;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
