// Stand-in for the app's backend: a window's dishes, promotions and delivery times.
package backend;

import static backend.StubBackend.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ManageApi {

	private final StubBackend b;

	ManageApi(StubBackend b) {
		this.b = b;
	}

	void routes(Map<String, Api> m) {
		for (String p : new String[] { "1/common/", "/1/common/" }) {
			m.put(p + "dish/display/bywindow", this::dishes);
			m.put(p + "promotion/display/bywindow", r -> b.page(r, rows("promotions", r), "promotionList"));
			m.put(p + "delivertime/display/bywindow", r -> {
				List<JsonObject> rows = rows("deliverTimes", r);
				Collections.sort(rows, (x, y) -> (i(x, "date") + s(x, "time")).compareTo(i(y, "date") + s(y, "time")));
				return b.page(r, rows, "deliverTimeList");
			});
		}
		m.put("1/window/dish/create", r -> {
			JsonObject w = r.window(), dish = new JsonObject();
			dish.addProperty("dishId", b.nextId("dishes", "dishId"));
			dish.addProperty("windowId", i(w, "id"));
			dish.addProperty("isValid", 1);
			setDish(dish, r);
			dish.addProperty("imgAddr", b.saveImage(r.file("img_addr")));
			b.list("dishes").add(dish);
			return null;
		});
		m.put("1/window/dish/update", r -> {
			setDish(dish(r), r);
			return null;
		});
		m.put("1/window/dish/image/update", r -> {
			JsonObject dish = dish(r);
			dish.addProperty("imgAddr", b.saveImage(r.file("img_addr")));
			return null;
		});
		m.put("1/window/dish/delete", r -> {
			JsonObject w = r.window();
			JsonArray kept = new JsonArray();
			for (int id : b.ids(r)) {
				JsonObject dish = b.find("dishes", "dishId", id);
				if (dish != null && i(dish, "windowId") == i(w, "id") && i(dish, "isValid") == 1)
					dish.addProperty("isValid", 0);
				else
					kept.add(id);
			}
			JsonObject data = new JsonObject();
			data.add("dishIdList", kept);
			return data;
		});
		m.put("1/window/promotion/create", r -> {
			JsonObject w = r.window(), p = new JsonObject();
			p.addProperty("promotionId", b.nextId("promotions", "promotionId"));
			p.addProperty("windowId", i(w, "id"));
			setPromotion(p, r);
			b.list("promotions").add(p);
			return null;
		});
		m.put("1/window/promotion/update", r -> {
			setPromotion(b.own("promotions", "promotionId", r.num("promotion"), r.window()), r);
			return null;
		});
		m.put("1/window/promotion/delete", r -> remove("promotions", "promotionId", r, "promotionIdList"));
		m.put("1/window/delivertime/create", r -> {
			JsonObject w = r.window(), t = new JsonObject();
			t.addProperty("deliverTimeId", b.nextId("deliverTimes", "deliverTimeId"));
			t.addProperty("windowId", i(w, "id"));
			setDeliverTime(t, r);
			b.list("deliverTimes").add(t);
			return null;
		});
		m.put("1/window/delivertime/update", r -> {
			setDeliverTime(b.own("deliverTimes", "deliverTimeId", r.num("deliver_time"), r.window()), r);
			return null;
		});
		m.put("1/window/delivertime/delete", r -> remove("deliverTimes", "deliverTimeId", r, "deliverTimeIdList"));
	}

	/** The rows of the list belonging to the window named by the field window. */
	private List<JsonObject> rows(String list, Req r) throws Fail {
		JsonObject w = b.find("windows", "id", r.num("window"));
		if (w == null) throw new Fail(NOT_FOUND);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : b.owned(list, w)) {
			JsonObject row = o.deepCopy();
			row.remove("windowId");
			out.add(row);
		}
		return out;
	}

	private JsonObject dishes(Req r) throws Fail {
		JsonObject w = b.find("windows", "id", r.num("window"));
		if (w == null) throw new Fail(NOT_FOUND);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject d : b.owned("dishes", w))
			if (i(d, "isValid") == 1) rows.add(b.dishView(d));
		Collections.sort(rows, (x, y) -> i(x, "dishId") - i(y, "dishId"));
		return b.page(r, rows, "dishList");
	}

	/** The window's dish named by the field dish, unless deleted. */
	private JsonObject dish(Req r) throws Fail {
		JsonObject dish = b.own("dishes", "dishId", r.num("dish"), r.window());
		if (i(dish, "isValid") != 1) throw new Fail(NOT_FOUND);
		return dish;
	}

	private static void setDish(JsonObject dish, Req r) throws Fail {
		String name = r.text("dish_name"), description = r.str("description").trim();
		double price;
		try {
			price = Double.parseDouble(r.str("price").trim());
		} catch (NumberFormatException e) {
			throw new Fail(FIELD);
		}
		int heat = r.num("is_heat");
		if (!(price >= 0) || Double.isInfinite(price) || heat != 0 && heat != 1) throw new Fail(FIELD);
		dish.addProperty("dishName", name);
		dish.addProperty("price", price);
		dish.addProperty("isHeat", heat);
		dish.addProperty("description", description);
	}

	private static void setPromotion(JsonObject p, Req r) throws Fail {
		int type = r.num("pro_type");
		String rules = r.text("rules");
		if (type < 1 || type > 4) throw new Fail(FIELD);
		p.addProperty("proTypeId", type);
		p.addProperty("rules", rules);
	}

	private static void setDeliverTime(JsonObject t, Req r) throws Fail {
		int date = r.num("date");
		String time = r.str("time").trim();
		if (date != 1 && date != 2 || !time.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d")) throw new Fail(FIELD);
		t.addProperty("date", date);
		t.addProperty("time", time);
	}

	/** Removes the window's rows named in the field data; data.{answerKey} = the ids not removed. */
	private JsonObject remove(String list, String key, Req r, String answerKey) throws Fail {
		JsonObject w = r.window();
		JsonArray kept = new JsonArray();
		for (int id : b.ids(r)) {
			boolean gone = false;
			for (Iterator<JsonElement> it = b.list(list).iterator(); it.hasNext();) {
				JsonObject o = it.next().getAsJsonObject();
				if (i(o, key) == id && i(o, "windowId") == i(w, "id")) {
					it.remove();
					gone = true;
				}
			}
			if (!gone) kept.add(id);
		}
		JsonObject data = new JsonObject();
		data.add(answerKey, kept);
		return data;
	}
}
