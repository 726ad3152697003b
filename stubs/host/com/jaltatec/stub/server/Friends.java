// A stand-in for the app's cloud sync server: friends, a friend's day of data, and the weekly step ranking.
// A friendship is two links, one per side: {user_id, friend_id, state, friend_comment}, where state is that side's
// own state (WAIT 0, AGREE 1, CLOSE 2, REJECT 3). A list row for A about B gives my_state = A's link, state = B's link.
package com.jaltatec.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class Friends {
	static final int WAIT = 0, AGREE = 1, CLOSE = 2, REJECT = 3;
	private final Store store;
	private final Accounts accounts;

	Friends(Store store, Accounts accounts) {
		this.store = store;
		this.accounts = accounts;
	}

	private JSONObject link(String from, String to) {
		for (Object o : store.friends()) {
			JSONObject l = (JSONObject) o;
			if (from.equals(l.getString("user_id")) && to.equals(l.getString("friend_id"))) return l;
		}
		return null;
	}

	private JSONObject putLink(String from, String to, int state) {
		JSONObject l = link(from, to);
		if (l == null) {
			l = new JSONObject();
			l.put("user_id", from);
			l.put("friend_id", to);
			store.friends().add(l);
		}
		l.put("state", state);
		store.changed();
		return l;
	}

	private List<JSONObject> list(String me, boolean agreedOnly) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.friends()) {
			JSONObject mine = (JSONObject) o;
			if (!me.equals(mine.getString("user_id")) || mine.getIntValue("state") == REJECT) continue;
			JSONObject theirs = link(mine.getString("friend_id"), me);
			int state = theirs == null ? REJECT : theirs.getIntValue("state");
			if (agreedOnly && (state != AGREE || mine.getIntValue("state") != AGREE)) continue;
			JSONObject row = new JSONObject();
			row.put("user_id", me);
			row.put("friend_id", mine.getString("friend_id"));
			if (mine.getString("friend_comment") != null) row.put("friend_comment", mine.getString("friend_comment"));
			row.put("state", state);
			row.put("my_state", mine.getIntValue("state"));
			out.add(row);
		}
		return out;
	}

	JSONObject find(JSONObject body, boolean agreedOnly) {
		int auth = store.auth(body);
		JSONObject res = Accounts.result(auth);
		if (auth == 0) res.put("friends", list(body.getString("user_id"), agreedOnly));
		return res;
	}

	JSONObject add(JSONObject body) {
		int auth = store.auth(body);
		if (auth != 0) return Accounts.result(auth);
		String me = body.getString("user_id"), other = body.getString("friend_id");
		if (other == null || other.equals(me) || !store.users().containsKey(other)) return Accounts.result(-17);
		JSONObject mine = link(me, other), theirs = link(other, me);
		if (mine != null && mine.getIntValue("state") != WAIT && theirs != null && theirs.getIntValue("state") != REJECT) {
			return Accounts.result(-16);
		}
		putLink(me, other, AGREE);
		if (theirs == null || theirs.getIntValue("state") == REJECT) {
			putLink(other, me, WAIT);
			pushRequest(other, body.getString("app"), me);
		}
		return Accounts.result(0);
	}

	/** The request pushed to the friend's alias (user id, app): style 1 names the sender, a tap opens the friend list. */
	private static void pushRequest(String to, String app, String from) {
		UMessage message = new UMessage();
		message.builder_id = 1;
		message.extra.put("senderId", from);
		message.activity = "com.jaltatec.blesports.hband.friend.FriendListActivity";
		PushAgent.deliver(to, app, message);
	}

	/** agreeFriend, rejectFriend, closeFriend, commentFriend and deleteFriend: a change to the caller's own link. */
	JSONObject change(JSONObject body, String op) {
		int auth = store.auth(body);
		if (auth != 0) return Accounts.result(auth);
		String me = body.getString("user_id"), other = body.getString("friend_id");
		JSONObject mine = other == null ? null : link(me, other);
		if (mine == null) return Accounts.result(-17);
		switch (op) {
			case "agree": mine.put("state", AGREE); break;
			case "reject": mine.put("state", REJECT); break;
			case "close": mine.put("state", CLOSE); break;
			case "comment": mine.put("friend_comment", body.getString("friend_comment")); break;
			default:
				store.friends().remove(mine);
				store.friends().remove(link(other, me));
		}
		store.changed();
		return Accounts.result(0);
	}

	/** A friend's rows (both sides agreed) for a day: pedometer by date, sleep by start second in [min_second, max_second]. */
	JSONObject data(JSONObject body) {
		int auth = store.auth(body);
		if (auth != 0) return Accounts.result(auth);
		String me = body.getString("user_id"), other = body.getString("friend_id");
		JSONObject mine = other == null ? null : link(me, other), theirs = other == null ? null : link(other, me);
		if (mine == null || theirs == null || mine.getIntValue("state") != AGREE || theirs.getIntValue("state") != AGREE) {
			return Accounts.result(-8);
		}
		String date = digits(body.getString("date"));
		long min = body.getLongValue("min_second"), max = body.getLongValue("max_second");
		JSONObject res = Accounts.result(0);
		JSONObject sleep = null;
		for (Object o : store.rowsOf("sleep", other)) {
			JSONObject r = (JSONObject) o;
			long start = r.getLongValue("start");
			if (start >= min && start <= max && (sleep == null || start > sleep.getLongValue("start"))) sleep = r;
		}
		res.put("sleep_data", sleep);
		JSONArray sleepHours = new JSONArray();
		for (Object o : store.rowsOf("sleep_detail", other)) {
			JSONObject r = (JSONObject) o;
			if (r.getLongValue("start") >= min && r.getLongValue("start") <= max) sleepHours.add(hourStep(r));
		}
		res.put("sleep_detail_data", sleepHours);
		res.put("pedo_data", firstOfDate("pedometer", other, date));
		JSONArray pedoHours = new JSONArray();
		for (Object o : store.rowsOf("pedometer_detail", other)) {
			if (date.equals(digits(((JSONObject) o).getString("date")))) pedoHours.add(hourStep((JSONObject) o));
		}
		res.put("pedo_detail_data", pedoHours);
		res.put("hrm_data", firstOfDate("hrm_interval", other, date));
		JSONArray tests = new JSONArray();
		for (Object o : store.rowsOf("hrm_test", other)) {
			if (digits(((JSONObject) o).getString("time")).startsWith(date)) tests.add(o);
		}
		res.put("hrm_test_data", tests);
		return res;
	}

	private JSONObject firstOfDate(String table, String userId, String date) {
		for (Object o : store.rowsOf(table, userId)) {
			if (date.equals(digits(((JSONObject) o).getString("date")))) return (JSONObject) o;
		}
		return null;
	}

	private static JSONObject hourStep(JSONObject r) {
		JSONObject h = new JSONObject();
		h.put("hour", r.getIntValue("hour"));
		h.put("step", r.getIntValue("step"));
		return h;
	}

	/** yyyyMMdd... of a date or time text, whatever its separators. */
	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/**
	 * The steps of this week (Monday to Sunday) from the stored pedometer rows, most first: of the caller and its
	 * agreed friends when the body signs in, else of every user (the app sends an empty body).
	 */
	JSONObject stepWeek(JSONObject body) {
		List<String> ids = new ArrayList<>();
		if (store.auth(body) == 0) {
			ids.add(body.getString("user_id"));
			for (JSONObject f : list(body.getString("user_id"), true)) ids.add(f.getString("friend_id"));
		} else {
			ids.addAll(store.users().keySet());
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		String from = f.format(c.getTime());
		c.add(Calendar.DATE, 6);
		String to = f.format(c.getTime());
		List<JSONObject> rank = new ArrayList<>();
		for (String id : ids) {
			int step = 0;
			for (Object o : store.rowsOf("pedometer", id)) {
				String d = digits(((JSONObject) o).getString("date"));
				if (d.length() >= 8 && d.substring(0, 8).compareTo(from) >= 0 && d.substring(0, 8).compareTo(to) <= 0) {
					step += ((JSONObject) o).getIntValue("step");
				}
			}
			JSONObject r = new JSONObject();
			r.put("user_id", id);
			r.put("nick_name", accounts.nickName(id));
			r.put("step", step);
			rank.add(r);
		}
		rank.sort((a, b) -> b.getIntValue("step") != a.getIntValue("step")
				? Integer.compare(b.getIntValue("step"), a.getIntValue("step")) : a.getString("user_id").compareTo(b.getString("user_id")));
		JSONObject res = Accounts.result(0);
		res.put("score_step_week", rank);
		return res;
	}
}
