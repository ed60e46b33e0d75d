/*
 * Shows notice rows with time, title, content and manager text in a list view, backed by a list
 * the caller owns. getView recycles rows through a Holder kept in each row's tag. remove drops a
 * notice by its id and redraws, while clear empties the list in place.
 */
package com.cyvevio.seller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.Notice;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter{
	ArrayList<Notice> notices;	
	Activity activity;
	public NoticeAdapter(Activity activity) {
		this.activity = activity;		
	}

	/**
	 * Only stores the list and does not call notifyDataSetChanged, so the caller refreshes the
	 * view after setting it; a null list is accepted and getCount then reports zero.
	 */
	public void setData(ArrayList<Notice> p_notices)
	{
		notices = p_notices;
	}
	
	public void clear() {
		if(notices!=null)
		{
			notices.clear();
			this.notifyDataSetChanged();
		}
	}	
	
	public void remove(int noticeId) {
		for(Notice l:notices)
		{
			// Stops after the first match: continuing a for-each over a list just changed would
			// throw ConcurrentModificationException, and any later notice with the same id stays.
			if(l.getId()==noticeId)
			{
				notices.remove(l);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		return notices !=null? notices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notices != null ? notices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.f4_list_item, parent, false);
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		Holder h = (Holder) convertView.getTag();
		h.setData(notices.get(position));		
		return convertView;
	}

	private class Holder {
		TextView time;
		TextView title;
		TextView content;
		TextView manager;
		
		public Holder(View v)
		{
			this.time = 	(TextView) v.findViewById(R.id.f4_item_time);
			this.title = 	(TextView) v.findViewById(R.id.f4_item_title);
			this.content = (TextView)  v.findViewById(R.id.f4_item_content);
			this.manager = (TextView)  v.findViewById(R.id.f4_item_manager);
		}
		
		public void setData(Notice notice)
		{
			this.time.setText(notice.getUpdateTime());
			this.title.setText(notice.getTitle());
			this.content.setText(notice.getContent());
			this.manager.setText(notice.getManager());
		}
	}
}
