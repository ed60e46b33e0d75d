/*
 * Shows a read-only list of dishes with name, price and sales, greying out dishes marked not
 * valid. It works from any Context and keeps the caller's list by reference; setData ignores null
 * and clear empties that list in place. Rows are recycled through a Holder kept in each row's tag.
 */
package com.cyvevio.seller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvevio.seller.R;
import com.cyvevio.seller.bean.Dish;

import java.util.ArrayList;

public class StatisticsAdapter extends BaseAdapter{
	ArrayList<Dish> dishs;
	Context     activity;
	
	public StatisticsAdapter(Context activity)
	{
		this.activity = activity;
	}
	
	public void setData(ArrayList<Dish> p_dishs)
	{
		if(p_dishs!=null)
		{
			dishs = p_dishs;
			this.notifyDataSetChanged();
		}
	}
	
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
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_statistics_list_item, parent, false);
			Holder holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		Holder h = (Holder) convertView.getTag();
		h.setData(dishs.get(position));		
		return convertView;
	}

	private class Holder {

		TextView name;
		TextView price;
		TextView sales;
		Dish dish; 
		
		/**
		 * A recycled row may still be grey from a dish that was not valid, so colour returns to
		 * black before each bind.
		 */
		private void reset()
		{
			this.name.setTextColor(Color.BLACK);
			this.price.setTextColor(Color.BLACK);
			this.sales.setTextColor(Color.BLACK);
			
			this.name.setText("");
			this.price.setText("");
			this.sales.setText("");
		}
		
		public Holder(View v)
		{
			this.name  = (TextView) v.findViewById(R.id.dishName);
			this.price = (TextView) v.findViewById(R.id.dishPrice);
			this.sales = (TextView) v.findViewById(R.id.dishSales);
		}
		
		public void setData(Dish dish)
		{
			this.reset();
			this.dish = dish;
			
			//如果不可用
			if(dish.getIsValid()==0){
				this.name.setTextColor(0xFFDDDDDD);
				this.price.setTextColor(0xFFDDDDDD);
				this.sales.setTextColor(0xFFDDDDDD);
			}
			
			this.name.setText(dish.getDishName());
			// Concatenation turns the value into a String; an int passed straight to setText would
			// be read as a string resource id.
			this.price.setText(""+dish.getPrice());
			this.sales.setText(""+dish.getSales());	
		}
	}
}
