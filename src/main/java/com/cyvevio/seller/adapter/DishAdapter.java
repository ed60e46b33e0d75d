/*
 * Feeds a list view with dish rows: each row shows name, sales, rating, comment count, price and a
 * picture loaded over the network, plus edit and delete icons. The adapter holds the caller's list
 * by reference, so setData, clear and a successful delete all change that same list and then call
 * notifyDataSetChanged to redraw. getView inflates a row once and keeps a Holder in its tag, and
 * every later bind goes through Holder.setData. Editing opens ModifyDish_ for a result, and
 * deleting goes through UserAction with the current user's token.
 */
package com.cyvevio.seller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvevio.seller.ModifyDish_;
import com.cyvevio.seller.QXApplication;
import com.cyvevio.seller.R;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import java.util.ArrayList;
import com.cyvevio.seller.request.Urls;

public class DishAdapter extends BaseAdapter{
	ArrayList<Dish> dishs;
	Activity 		activity;
	UserAction      action;
	
	public DishAdapter(Activity activity)
	{
		this.activity = activity;
		this.action = new UserAction(activity);
	}
	
	/**
	 * A null list is ignored, so the rows already shown stay in place rather than being emptied.
	 */
	public void setData(ArrayList<Dish> p_dishs)
	{
		if(p_dishs!=null)
		{
			dishs = p_dishs;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the shared list in place and tells the list view, so it redraws with no rows.
	 */
	public void clear() {
		if(dishs!=null)
		{
			dishs.clear();
			this.notifyDataSetChanged();
		}
	}	
		
	@Override
	public int getCount() {
		return dishs == null ? 0 : dishs.size();
	}

	@Override
	public Object getItem(int position) {
		return dishs == null ? null : dishs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and given a Holder; a recycled convertView already carries
		// one in its tag, so the cast below always finds a Holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.f2_list2_item, parent, false);
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		Holder h = (Holder) convertView.getTag();
		h.setData(dishs.get(position));		
		return convertView;
	}

	private class Holder {
		ImageView image;
		TextView name;
		TextView price;
		TextView sales;
		RatingBar rating;
		TextView comments;
		TextView promotion;
		ImageView edit;
		ImageView delete;
		Dish dish; 
		
		/**
		 * Blanks the text and rating left from the dish a recycled row showed before, so nothing
		 * of it survives the new bind.
		 */
		private void reset()
		{
			this.name.setText("");
			this.rating.setRating(0);
			this.price.setText("");
			this.sales.setText("");
			this.comments.setText("");
		}
		
		public Holder(View v)
		{
			this.image = (ImageView) v.findViewById(R.id.dish_item_image);
			this.name  = (TextView)  v.findViewById(R.id.dish_item_name);
			this.sales = (TextView)  v.findViewById(R.id.dish_item_sales);
			this.rating = (RatingBar) v.findViewById(R.id.dish_item_rating);
			this.comments = (TextView) v.findViewById(R.id.dish_item_comment);
			this.price = (TextView)  v.findViewById(R.id.dish_item_price);
			this.edit = (ImageView)v.findViewById(R.id.dish_item_editor);
			this.delete = (ImageView)v.findViewById(R.id.dish_item_delete);
		}
		
		public void setData(final Dish dish)
		{
			this.reset();
			this.dish = dish;
			
			this.name.setText(dish.getDishName());
			this.sales.setText("月售"+dish.getSales()+"份");
			this.rating.setRating(dish.getGrade());
			this.comments.setText("有"+dish.getCommentNumber()+"条评论");
			this.price.setText(dish.getPrice()+"元");		
			// The image address is appended to Urls.IMG_URL to build the full address; Glide ties
			// the load to the activity's lifecycle.
			Glide.with(activity).load(Urls.IMG_URL+dish.getImgAddr()).into(image);
			
			// Listeners are replaced on every bind and each captures the dish passed in, so a
			// recycled row acts on the dish it now shows.
			this.edit.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,ModifyDish_.class);
					intent.putExtra("dish", dish);
					// The result comes back to the activity's onActivityResult under request code
					// 542; this adapter does not handle it.
					activity.startActivityForResult(intent,542);					
				}
			});
			this.delete.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					final String token = QXApplication.getCurrentUser().getToken();					
					action.deleteDish(true, token, dish, new ResultListener<ArrayList<Integer>>() {							
						@Override
						public void onResult(int resultCode, ArrayList<Integer> result, Object rawResult,
								ProgressDialog dialog) {
							// Only resultCode 0 removes the row; the dish is removed from the
							// shared list by object equality, so the caller's list shrinks too.
							if (resultCode == 0) {
								dishs.remove(dish);
								notifyDataSetChanged();
							}					
						}
					});						
				}
			});
		}
	}
}
