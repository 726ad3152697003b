// A stand-in for the app's cloud sync server: accounts (sign-in, sign-up, password reset, nickname).
// The profile of an account is its one row of the user_info table.
package com.jaltatec.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class Accounts {
	private final Store store;

	Accounts(Store store) {
		this.store = store;
	}

	JSONObject login(JSONObject body) {
		int auth = store.auth(body);
		return auth != 0 ? result(auth) : userInfo(body.getString("user_id"));
	}

	JSONObject signup(JSONObject body) {
		String id = body.getString("user_id"), pwd = body.getString("user_pwd"), nick = body.getString("nick_name");
		if (id == null || id.isEmpty()) return result(-1);
		if (pwd == null || pwd.isEmpty()) return result(-2);
		if (store.users().containsKey(id)) return result(-3);
		if (nickTaken(nick, id)) return result(-13);
		JSONObject user = new JSONObject();
		user.put("user_pwd", pwd);
		store.users().put(id, user);
		store.upsert(Store.TABLES.get("/sync/userInfo"), id, body);
		return userInfo(id);
	}

	/** Sets the new password (sent in plain text) as its MD5, the form sign-in sends. */
	JSONObject forgetPwd(JSONObject body) throws Exception {
		String id = body.getString("user_id"), pwd = body.getString("user_pwd");
		if (id == null || id.isEmpty()) return result(-1);
		if (pwd == null || pwd.isEmpty()) return result(-7);
		JSONObject user = store.users().getJSONObject(id);
		if (user == null) return result(-4);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
		user.put("user_pwd", String.format("%032x", new BigInteger(1, md5)));
		store.changed();
		return result(0);
	}

	JSONObject modifyNickname(JSONObject body) {
		int auth = store.auth(body);
		if (auth != 0) return result(auth);
		String id = body.getString("user_id"), nick = body.getString("nick_name");
		if (nickTaken(nick, id)) return result(-13);
		JSONObject row = new JSONObject();
		row.put("nick_name", nick);
		store.upsert(Store.TABLES.get("/sync/userInfo"), id, row);
		return result(0);
	}

	private boolean nickTaken(String nick, String id) {
		if (nick == null || nick.isEmpty()) return false;
		for (Object o : store.rows("user_info")) {
			JSONObject r = (JSONObject) o;
			if (nick.equals(r.getString("nick_name")) && !id.equals(r.getString("user_id"))) return true;
		}
		return false;
	}

	/** The nickname of a user, or the id when none is set. */
	String nickName(String id) {
		JSONArray rows = store.rowsOf("user_info", id);
		String nick = rows.isEmpty() ? null : rows.getJSONObject(0).getString("nick_name");
		return nick == null || nick.isEmpty() ? id : nick;
	}

	private JSONObject userInfo(String id) {
		JSONArray rows = store.rowsOf("user_info", id);
		JSONObject r = rows.isEmpty() ? new JSONObject() : rows.getJSONObject(0), info = new JSONObject();
		info.put("user_id", id);
		info.put("nick_name", r.getString("nick_name") == null ? "" : r.getString("nick_name"));
		for (String k : new String[]{"unit", "height", "weight", "stride", "gender"}) info.put(k, r.getIntValue(k));
		info.put("birthday", r.getString("birthday") == null ? "" : r.getString("birthday"));
		String avatar = id + ".png";
		info.put("avatar", new File(store.dir, "uploadAvatar/" + avatar).isFile() ? avatar : "");
		JSONObject res = result(0);
		JSONArray arr = new JSONArray();
		arr.add(info);
		res.put("user_info", arr);
		return res;
	}

	static JSONObject result(int code) {
		JSONObject res = new JSONObject();
		res.put("result", code);
		return res;
	}
}
