// Stand-in for the app's backend: the window's orders, comments on dishes, notices and dish sales.
package backend;

import static backend.StubBackend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi {

	private final StubBackend b;

	OrderApi(StubBackend b) {
		this.b = b;
	}

	void routes(Map<String, Api> m) {
		m.put("1/window/order/display", this::orders);
		m.put("1/window/order/display/detail", r -> view(order(r.window(), r.num("order"))));
		m.put("1/window/order/update", this::update);
		m.put("1/window/order/delete", this::delete);
		m.put("1/window/notice/display", r -> {
			r.window();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : b.list("notices"))
				rows.add(e.getAsJsonObject());
			Collections.sort(rows, (x, y) -> s(y, "updateTime").compareTo(s(x, "updateTime")));
			return b.page(r, rows, "noticeList");
		});
		m.put("1/common/comment/display/bydish", this::comments);
		m.put("1/window/comment/reply", this::reply);
		m.put("1/window/sales/dish", this::sales);
	}

	/** The window's order with that id, unless the window deleted it. */
	private JsonObject order(JsonObject w, int id) throws Fail {
		JsonObject o = b.own("orders", "id", id, w);
		if (i(o, "isValid2window") != 1) throw new Fail(NOT_FOUND);
		return o;
	}

	/** An order as the app's Order bean reads it. */
	private JsonObject view(JsonObject o) {
		JsonObject v = o.deepCopy();
		JsonObject w = b.find("windows", "id", i(o, "windowId"));
		JsonObject canteen = b.find("canteens", "canteenId", i(w, "canteenId"));
		v.addProperty("windowName", s(w, "windowName"));
		v.addProperty("windowTel", s(w, "userName"));
		v.addProperty("canteenName", canteen == null ? null : s(canteen, "canteenName"));
		double food = 0;
		for (JsonElement e : v.getAsJsonArray("dishList")) {
			JsonObject line = e.getAsJsonObject();
			JsonObject dish = b.find("dishes", "dishId", i(line, "dishId"));
			line.addProperty("dishName", s(dish, "dishName"));
			line.addProperty("isHeat", i(dish, "isHeat"));
			line.addProperty("imgAddr", s(dish, "imgAddr"));
			line.addProperty("windowId", i(o, "windowId"));
			food += d(line, "price") * i(line, "number");
		}
		v.addProperty("foodCost", round2(food - d(o, "discount")));
		return v;
	}

	private JsonObject orders(Req r) throws Fail {
		JsonObject w = r.window();
		Integer status = r.fields.containsKey("order_status") ? r.num("order_status") : null;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : b.owned("orders", w))
			if (i(o, "isValid2window") == 1 && (status == null || i(o, "orderStatus") == status)) rows.add(o);
		Collections.sort(rows, (x, y) -> {
			int c = s(y, "createTime").compareTo(s(x, "createTime"));
			return c != 0 ? c : i(y, "id") - i(x, "id");
		});
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject o : rows)
			views.add(view(o));
		return b.page(r, views, "orderList");
	}

	private JsonObject update(Req r) throws Fail {
		JsonObject o = order(r.window(), r.num("order"));
		int from = r.num("old_order_status"), to = r.num("new_order_status");
		if (i(o, "orderStatus") != from) throw new Fail(NOT_ALLOWED);
		if (!(from == 21 && (to == 31 || to == 32) || from == 31 && to == 41)) throw new Fail(NOT_ALLOWED);
		o.addProperty("orderStatus", to);
		o.addProperty("updateTime", now());
		if (to == 31) o.addProperty("dealTime", now());
		return null;
	}

	private JsonObject delete(Req r) throws Fail {
		JsonObject w = r.window();
		JsonArray kept = new JsonArray();
		for (int id : b.ids(r)) {
			JsonObject o = b.find("orders", "id", id);
			int st = o == null ? 0 : i(o, "orderStatus");
			if (o != null && i(o, "windowId") == i(w, "id") && i(o, "isValid2window") == 1 && (st == 60 || st == 420)) {
				o.addProperty("isValid2window", 0);
			} else {
				kept.add(id);
			}
		}
		JsonObject data = new JsonObject();
		data.add("orderIdList", kept);
		return data;
	}

	private JsonObject comments(Req r) throws Fail {
		JsonObject dish = b.find("dishes", "dishId", r.num("dish"));
		if (dish == null) throw new Fail(NOT_FOUND);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("orders"))
			for (JsonElement l : e.getAsJsonObject().getAsJsonArray("dishList")) {
				JsonObject line = l.getAsJsonObject();
				if (i(line, "dishId") != i(dish, "dishId") || !commented(line)) continue;
				JsonObject c = new JsonObject();
				c.addProperty("orders_dishes", i(line, "id"));
				c.addProperty("dishName", s(dish, "dishName"));
				c.addProperty("grade", d(line, "grade"));
				for (String k : new String[] { "text", "commentTime", "reply" })
					c.addProperty(k, s(line, k));
				rows.add(c);
			}
		Collections.sort(rows, (x, y) -> s(y, "commentTime").compareTo(s(x, "commentTime")));
		return b.page(r, rows, "commentList");
	}

	private JsonObject reply(Req r) throws Fail {
		JsonObject o = order(r.window(), r.num("order"));
		int lineId = r.num("orders_dishes");
		String reply = r.text("reply");
		for (JsonElement l : o.getAsJsonArray("dishList")) {
			JsonObject line = l.getAsJsonObject();
			if (i(line, "id") != lineId) continue;
			if (!commented(line)) throw new Fail(NOT_ALLOWED);
			line.addProperty("reply", reply);
			line.addProperty("replyTime", now());
			return null;
		}
		throw new Fail(NOT_FOUND);
	}

	/** "yyyy-M-d", or null for "". */
	private static LocalDate date(String text) throws Fail {
		if (text.trim().isEmpty()) return null;
		String[] p = text.trim().split("-");
		try {
			if (p.length != 3) throw new Fail(FIELD);
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			throw new Fail(FIELD);
		}
	}

	private JsonObject sales(Req r) throws Fail {
		JsonObject w = r.window();
		LocalDate start = date(r.str("start_date")), end = date(r.str("end_date"));
		Map<Integer, Integer> sold = new LinkedHashMap<Integer, Integer>();
		double total = 0;
		for (JsonObject o : b.owned("orders", w)) {
			String deal = s(o, "dealTime");
			if (!sold(o) || deal == null || deal.length() < 10) continue;
			LocalDate day = LocalDate.parse(deal.substring(0, 10));
			if (start != null && day.isBefore(start) || end != null && day.isAfter(end)) continue;
			for (JsonElement l : o.getAsJsonArray("dishList")) {
				JsonObject line = l.getAsJsonObject();
				Integer id = i(line, "dishId");
				sold.put(id, (sold.containsKey(id) ? sold.get(id) : 0) + i(line, "number"));
				total += d(line, "price") * i(line, "number");
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject dish : b.owned("dishes", w)) {
			Integer n = sold.get(i(dish, "dishId"));
			if (n == null && i(dish, "isValid") != 1) continue;
			JsonObject row = new JsonObject();
			row.addProperty("dishId", i(dish, "dishId"));
			row.addProperty("dishName", s(dish, "dishName"));
			row.addProperty("price", d(dish, "price"));
			row.addProperty("sales", n == null ? 0 : n);
			row.addProperty("isValid", i(dish, "isValid"));
			list.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", round2(total));
		data.add("dishList", list);
		return data;
	}
}
