package com.cyvevio.seller.bean;

import java.util.ArrayList;

/**
 * 菜品销量统计
 */
public class Sales {
	double total;
	ArrayList<Dish> dishs;
	public Sales(double total, ArrayList<Dish> dishs) {
		this.total = total;
		this.dishs = dishs;
	}
	public double getTotal() {
		return total;
	}
	public ArrayList<Dish> getDishs() {
		return dishs;
	}
}
