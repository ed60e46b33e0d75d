/*
 * Hosts up to four tab fragments in one container and swaps them when the bottom button bar
 * reports a click. Subclasses supply each fragment through getFragmentAt. Each fragment is added
 * once under its position as a tag, and after that it is only hidden and shown, so switching tabs
 * keeps its state. The fields showing and position name the visible fragment and its tab; they are
 * saved in onSaveInstanceState and read back on recreation so the matching tab is reselected.
 */
package com.cyvevio.seller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyvevio.seller.view.BottomButton;

abstract public class AbstractMainActivity extends BaseActivity implements
		BottomButton.OnClickListener {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Fragment showing;
	private BottomButton bottomButton;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bottomButton = (BottomButton) findViewById(R.id.activity_main_bottombutton);
		bottomButton.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// 恢复重建前显示的Fragment和底部按钮的位置
		if (savedInstanceState != null) {
			showing = getSupportFragmentManager().getFragment(
					savedInstanceState, "current");
			position = savedInstanceState.getInt("position", 0);
			bottomButton.setSelect(position);
			if (showing != null) {
				FragmentTransaction tr = getSupportFragmentManager()
						.beginTransaction();
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f == showing) {
						tr.show(f);
					} else {
						tr.hide(f);
					}
				}
				tr.commit();
				return;
			}
		} else {
			// 默认显示第一个, 同时不会有回退栈
			position = 0;

			// The first tab's fragment gets the tag "0", which changeFragment later finds with
			// findFragmentByTag.
			showing = getFragmentAt(position);
			fragmentTransaction.add(R.id.fragment_container, showing,
					String.valueOf(position));
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().saveFragmentInstanceState(showing);
		getSupportFragmentManager().putFragment(outState, "current", showing);
		outState.putInt("position", position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreInstanceState(savedInstanceState);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		showing = getSupportFragmentManager().getFragment(savedInstanceState,
				"current");
		position = savedInstanceState.getInt("position", 0);
		bottomButton.setSelect(position);
	}

	/**
	 * Return the Fragment, which mapping to the bottomButton's items at
	 * position
	 * 
	 * @param position
	 *            index of the bottomButton's item
	 * @return the Fragment for that item
	 */
	public abstract Fragment getFragmentAt(int position);

	@Override
	public void onClick(int id) {

		// Only ids 0 to 3 switch tabs; any other id is ignored.
		switch (id) {
		case 0:
			changeFragment(id);
			break;
		case 1:
			changeFragment(id);
			break;
		case 2:
			changeFragment(id);
			break;
		case 3:
			changeFragment(id);
			break;

		default:
			break;
		}
	}

	private void changeFragment(int newPosition) {

		try {

			// Clicking the tab already shown does nothing. Otherwise the current fragment is
			// hidden and the target is found by its tag, or created and added under that tag the
			// first time. For example, the first switch to 2 adds tag "2", and later switches only
			// show it.
			if (newPosition != position) {
				fragmentTransaction = fragmentManager.beginTransaction();
				Fragment toShow = fragmentManager.findFragmentByTag(String
						.valueOf(newPosition));
				fragmentTransaction.hide(showing);
				if (toShow == null) {
					toShow = getFragmentAt(newPosition);
					fragmentTransaction.add(R.id.fragment_container, toShow,
							String.valueOf(newPosition));
					fragmentTransaction.attach(toShow);
				} else {
					fragmentTransaction.show(toShow);
				}

				fragmentTransaction.commit();

				// position and showing change only after the commit, so if any step above throws,
				// they still describe the fragment that is visible.
				position = newPosition;
				showing = toShow;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
