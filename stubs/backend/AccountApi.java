// Stand-in for the app's backend: window accounts, verify codes (with the stub SMS paths), profile,
// feedback, and the school/canteen lists.
package backend;

import static backend.StubBackend.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountApi {

	private final StubBackend b;

	AccountApi(StubBackend b) {
		this.b = b;
	}

	void routes(Map<String, Api> m) {
		m.put("1/window/account/login", this::login);
		m.put("1/window/account/logout", r -> {
			if (b.tokens.remove(r.str("token")) == null) throw new Fail(TOKEN);
			return null;
		});
		m.put("1/window/account/registration", this::register);
		m.put("1/common/verifycode/validation", r -> {
			checkCode(r.text("user_name"), r.str("verify_code"));
			return null;
		});
		m.put("1/window/account/password/reset", this::resetPassword);
		m.put("1/window/account/password/update", this::updatePassword);
		m.put("1/window/account/uname/reset", this::resetPhone);
		m.put("1/window/account/profile/display", r -> user(r.window(), r.str("token")));
		m.put("1/window/account/profile/update", this::updateProfile);
		m.put("1/window/account/profile/image/update", r -> {
			JsonObject w = r.window();
			w.addProperty("imgAddr", b.saveImage(r.file("img_addr")));
			return null;
		});
		m.put("1/window/account/feedback", this::feedback);
		m.put("1/common/list/school/display", r -> b.page(r, rows("schools", null, "schoolId", "schoolName"), "schoolList"));
		m.put("1/common/list/canteen/display",
				r -> b.page(r, rows("canteens", r.num("school"), "canteenId", "canteenName", "imgAddr"), "canteenList"));
		m.put("stub/sms/send", r -> {
			b.codes.put(r.text("user_name"), b.newCode());
			return null;
		});
	}

	private void checkCode(String phone, String code) throws Fail {
		String issued = b.codes.get(phone);
		if (issued == null || !issued.equals(code.trim())) throw new Fail(CODE);
	}

	private JsonObject byPhone(String phone) {
		for (JsonElement e : b.list("windows"))
			if (phone.equals(s(e.getAsJsonObject(), "userName"))) return e.getAsJsonObject();
		return null;
	}

	private static void samePasswords(String p, String p2) throws Fail {
		if (p.isEmpty()) throw new Fail(FIELD);
		if (!p.equals(p2)) throw new Fail(PASSWORD2);
	}

	private JsonObject login(Req r) throws Fail {
		JsonObject w = byPhone(r.str("user_name"));
		if (w == null || !r.str("password").equals(s(w, "password"))) throw new Fail(LOGIN);
		String token = new BigInteger(128, b.random).toString(16);
		// One session per account: a new login ends the account's earlier tokens.
		b.tokens.values().removeIf(id -> id == i(w, "id"));
		b.tokens.put(token, i(w, "id"));
		return user(w, token);
	}

	/** The account as the app's User bean reads it. */
	private JsonObject user(JsonObject w, String token) {
		JsonObject u = new JsonObject();
		u.addProperty("id", i(w, "id"));
		u.addProperty("token", token);
		for (String k : new String[] { "userName", "name", "windowName", "imgAddr" })
			u.addProperty(k, s(w, k));
		u.addProperty("windowStatus", i(w, "windowStatus"));
		JsonObject school = b.find("schools", "schoolId", i(w, "schoolId"));
		JsonObject canteen = b.find("canteens", "canteenId", i(w, "canteenId"));
		u.addProperty("schoolId", i(w, "schoolId"));
		u.addProperty("schoolName", school == null ? null : s(school, "schoolName"));
		u.addProperty("canteenId", i(w, "canteenId"));
		u.addProperty("canteenName", canteen == null ? null : s(canteen, "canteenName"));
		u.addProperty("promotionNumber", b.owned("promotions", w).size());
		int dishes = 0, comments = 0, sales = 0;
		double grades = 0;
		for (JsonObject d : b.owned("dishes", w))
			if (i(d, "isValid") == 1) dishes++;
		for (JsonObject o : b.owned("orders", w))
			for (JsonElement l : o.getAsJsonArray("dishList")) {
				JsonObject line = l.getAsJsonObject();
				if (sold(o)) sales += i(line, "number");
				if (commented(line)) {
					comments++;
					grades += d(line, "grade");
				}
			}
		u.addProperty("dishNumber", dishes);
		u.addProperty("grade", comments == 0 ? 0.0 : round2(grades / comments));
		u.addProperty("sales", sales);
		return u;
	}

	private JsonObject register(Req r) throws Fail {
		String phone = r.text("user_name"), name = r.text("name"), windowName = r.text("window_name");
		String password = r.str("password");
		samePasswords(password, r.str("password2"));
		int canteenId = r.num("canteen");
		checkCode(phone, r.str("verify_code"));
		if (byPhone(phone) != null) throw new Fail(NAME_USED);
		JsonObject canteen = b.find("canteens", "canteenId", canteenId);
		if (canteen == null) throw new Fail(NOT_FOUND);
		JsonObject w = new JsonObject();
		w.addProperty("id", b.nextId("windows", "id"));
		w.addProperty("userName", phone);
		w.addProperty("password", password);
		w.addProperty("name", name);
		w.addProperty("windowName", windowName);
		w.addProperty("canteenId", canteenId);
		w.addProperty("schoolId", i(canteen, "schoolId"));
		w.addProperty("windowStatus", 1);
		w.addProperty("imgAddr", "");
		b.list("windows").add(w);
		b.codes.remove(phone);
		return null;
	}

	private JsonObject resetPassword(Req r) throws Fail {
		String phone = r.text("user_name");
		String password = r.str("new_password");
		samePasswords(password, r.str("new_password2"));
		checkCode(phone, r.str("verify_code"));
		JsonObject w = byPhone(phone);
		if (w == null) throw new Fail(NOT_FOUND);
		w.addProperty("password", password);
		b.codes.remove(phone);
		return null;
	}

	private JsonObject updatePassword(Req r) throws Fail {
		JsonObject w = r.window();
		if (!r.str("old_password").equals(s(w, "password"))) throw new Fail(LOGIN);
		String password = r.str("new_password");
		samePasswords(password, r.str("new_password2"));
		w.addProperty("password", password);
		return null;
	}

	private JsonObject resetPhone(Req r) throws Fail {
		JsonObject w = r.window();
		String phone = r.text("user_name");
		checkCode(phone, r.str("code"));
		JsonObject other = byPhone(phone);
		if (other != null && other != w) throw new Fail(NAME_USED);
		w.addProperty("userName", phone);
		b.codes.remove(phone);
		return null;
	}

	private JsonObject updateProfile(Req r) throws Fail {
		JsonObject w = r.window();
		String name = r.text("name"), windowName = r.text("window_name");
		int status = r.num("window_status"), now = i(w, "windowStatus");
		if (status != now) {
			if (status != 4 && status != 5) throw new Fail(FIELD);
			if (now != 2 && now != 4 && now != 5) throw new Fail(NOT_ALLOWED);
		}
		w.addProperty("name", name);
		w.addProperty("windowName", windowName);
		w.addProperty("windowStatus", status);
		return null;
	}

	private JsonObject feedback(Req r) throws Fail {
		JsonObject w = r.window();
		int type = r.num("type");
		if (type != 1 && type != 2) throw new Fail(FIELD);
		JsonObject f = new JsonObject();
		f.addProperty("windowId", i(w, "id"));
		f.addProperty("type", type);
		f.addProperty("subject", r.text("subject"));
		f.addProperty("message", r.text("message"));
		f.addProperty("createTime", now());
		b.list("feedbacks").add(f);
		return null;
	}

	/** Copies of the list's rows with only these keys; canteens only of the given school. */
	private List<JsonObject> rows(String list, Integer school, String... keys) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : b.list(list)) {
			JsonObject o = e.getAsJsonObject(), row = new JsonObject();
			if (school != null && i(o, "schoolId") != school) continue;
			for (String k : keys)
				row.add(k, o.get(k));
			out.add(row);
		}
		return out;
	}
}
