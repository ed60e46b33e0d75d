/*
 * Sets up a management screen: the top bar shows only a title, and a ViewPager with a tab
 * indicator holds three pages built by the nested adapter on the child fragment manager. Results
 * from started activities are passed on to every child fragment the child manager holds, so a page
 * that asked for a result through the host activity can react to it.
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

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout2_a)
public class Fragment2A extends Fragment{

	@ViewById(R.id.top_bar_left)
	protected ImageButton topbarLeft;
	@ViewById(R.id.top_bar_text)
	protected TextView topbarText;
	@ViewById(R.id.top_bar_right)
	protected ImageButton topbarRight;
	@ViewById(R.id.indicator)
	protected TabPageIndicator indicator;  
	@ViewById(R.id.viewpager)
	protected ViewPager viewpager;
	
	  @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment list can hold null slots for removed fragments, hence the null check before
		// forwarding.
		List<Fragment> lists = getChildFragmentManager().getFragments();
		for(Fragment f:lists){
			if(f!=null)
				f.onActivityResult(requestCode, resultCode, data);
		}
	}
	  @AfterViews
	  public void afterViews(){
		  topbarLeft.setVisibility(View.INVISIBLE);  
		  topbarRight.setVisibility(View.INVISIBLE);  
		  topbarText.setText("管理");  
		  // The indicator takes its tabs and titles from the pager's adapter, so the adapter is
		  // set first.
		  viewpager.setAdapter(new NewsPagerAdapter(Fragment2A.this));  
		  indicator.setViewPager(viewpager);  
	  }
	  public class NewsPagerAdapter extends FragmentStatePagerAdapter{
		  /**
		   * One fragment per position is kept here, so getItem hands back the same instance when
		   * the pager asks for a page again.
		   */
		  SparseArray<Fragment>  frags = new SparseArray<Fragment>();   
		  SparseArray<String> titles =new SparseArray<String>();  
		  public NewsPagerAdapter(Fragment f) {   
			  super(f.getChildFragmentManager());   
			  titles.put(0, "菜品管理");
			  titles.put(1, "活动管理");
			  titles.put(2, "配送时间");
		  }   
		  @Override   
		  public Fragment getItem(int position) {   
		   Fragment frag = frags.get(position);   
		   if (frag == null) {    
			   if(position == 0)
				   frag = new Fragment2A2_();
			   else if(position == 1)
				   frag = new Fragment2A1_();
			   else
				   frag = new Fragment2A3_();
			   frags.put(position, frag);   
		   }  
		   return frag;
		  }   
		  @Override   
		  public int getCount() {    
			  // The three titles fix the tab count; getItem maps 0 and 1 to their own classes and
			  // any other position to the third.
			  return titles.size();   
		  }   
		  @Override   
		  public CharSequence getPageTitle(int position) { 
			  return titles.get(position);   
		  }    
	  } 
}
