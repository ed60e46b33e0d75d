/*
 * Feeds a list widget with delivery time slots, one row per DeliverTime, each row with a text
 * label plus edit and delete icons. setData keeps a reference to the list the caller passes and
 * refreshes the display, and the Holder binds each row and wires its icons. Edit opens
 * AddDeliverTime_ for a result on the host activity. Delete goes through UserAction and, on
 * errorCode 0, removes the item from that same list and redraws.
 */
package com.cyvevio.seller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.seller.AddDeliverTime_;
import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.DeliverTime;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;

public class TimeAdapter extends BaseAdapter {
	/**
	 * Host activity; it launches the edit screen, so its onActivityResult is the one that receives
	 * request code 344.
	 */
	Activity activity;
	ArrayList<DeliverTime> times;
	UserAction action;

	public TimeAdapter(Activity activity) {
		this.activity = activity;
		action = new UserAction(activity);
	}

	/**
	 * A null argument is ignored, so the previous list and display stay as they were.
	 */
	public void setData(ArrayList<DeliverTime> times) {
		if (times != null) {
			this.times = times;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Reports zero rows until a list has been set.
		return times != null ? times.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return times != null ? times.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no view to recycle; the Holder rides in the view's tag so
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.f2_list3_item, null);
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		Holder h = (Holder) convertView.getTag();
		h.setData(times.get(position));
		return convertView;
	}

	private class Holder {
		/**
		 * The row's current item, reassigned on every bind; the edit listener reads it when
		 * tapped.
		 */
		DeliverTime time;

		TextView text;
		ImageView edit;
		ImageView delete;

		public Holder(View itemView) {
			text = (TextView) itemView.findViewById(R.id.text);
			edit = (ImageView) itemView.findViewById(R.id.editor);
			delete = (ImageView) itemView.findViewById(R.id.delete);
		}

		public void setData(final DeliverTime deliverTime) {
			time = deliverTime;
			System.out.println("date == " + deliverTime.getDate());
			System.out.println("time == " + deliverTime.getTime());
			text.setText(deliverTime.toString());
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, AddDeliverTime_.class);
					// DeliverTime is Parcelable, so the item travels in the extra under the key
					// "deliverTime".
					intent.putExtra("deliverTime", time);
					activity.startActivityForResult(intent, 344);
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The token is read when the icon is tapped, not when the row is bound.
					String token = QXApplication.getCurrentUser().getToken();
					action.deleteDeliverTime(true, token, time, new ResultListener<ArrayList<Integer>>() {
						@Override
						public void onResult(int errorCode, ArrayList<Integer> result, Object extra, ProgressDialog dialog) {
							if (errorCode == 0) {
								// Removes by equals, which DeliverTime does not override, so this
								// matches the exact instance this row showed when it was tapped,
								// even if the row has since been recycled. On a nonzero errorCode
								// the row stays.
								times.remove(deliverTime);
								notifyDataSetChanged();
							}
						}
					});
				}
			});
		}
	}
}
