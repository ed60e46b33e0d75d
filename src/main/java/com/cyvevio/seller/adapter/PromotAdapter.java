/*
 * Lists a seller's promotions, one row of rule text with edit and delete icons each. setData keeps
 * the caller's list by reference and redraws, and a null list is ignored. Editing starts
 * ModifyPromtion_ for a result with the promotion as an extra, and a successful delete through
 * UserAction removes it from that same list.
 */
package com.cyvevio.seller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.seller.ModifyPromtion_;
import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Promotion;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;

public class PromotAdapter extends BaseAdapter {

	Activity son;
	ArrayList<Promotion> proms;
	UserAction action;
	
	public PromotAdapter(Activity context){
		son=context;
		this.action = new UserAction(son);
	}
	
	public void setData(ArrayList<Promotion> Proms) {
		if (Proms != null) {
			proms = Proms;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return proms != null ? proms.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return proms != null ? proms.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root's layout parameters from XML are not applied to
			// the row.
			convertView = View.inflate(parent.getContext(), R.layout.f2_list1_item, null);
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		// Only a new row is inflated and tagged, so a recycled row always carries its Holder here.
		Holder h = (Holder) convertView.getTag();
		h.setData(proms.get(position));
		return convertView;
	}

	private class Holder {
		
		TextView text;
		ImageView edit;
		ImageView delete;
		Promotion prom;

		public Holder(View p) {
			this.text = (TextView) p.findViewById(R.id.text);
			this.edit = (ImageView) p.findViewById(R.id.editor);
			this.delete = (ImageView) p.findViewById(R.id.delete);
		}

		/**
		 * Listeners are set again on each bind and capture this promotion, so a recycled row edits
		 * or deletes the promotion it now shows.
		 */
		public void setData(final Promotion prom) {
			this.prom = prom;
			this.text.setText(prom.getRules());
			
			edit.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(son,ModifyPromtion_.class);
					intent.putExtra("promotion", prom);
					// The result is delivered to the activity's onActivityResult with request code
					// 355; this adapter does not handle it.
					son.startActivityForResult(intent,355);
				}
			});
			
			delete.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					final String token = QXApplication.getCurrentUser().getToken();					
					action.deletePromotion(true, token, prom, new ResultListener<ArrayList<Integer>>() {						
						@Override
						public void onResult(int resultCode, ArrayList<Integer> result, Object rawResult,
								ProgressDialog dialog) {
							// Only resultCode 0 removes the promotion, by object equality, from
							// the shared list; any other result leaves the row as it was.
							if (resultCode == 0) {
								proms.remove(prom);
								notifyDataSetChanged();
							}						
						}
					});					
				}
			});
		}
	}
}
