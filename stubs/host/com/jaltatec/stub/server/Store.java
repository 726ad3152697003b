// A stand-in for the app's cloud sync server: its data (accounts, synced tables, friends, WeChat binds),
// kept in memory and saved to <data>/store.json after each change.
package com.jaltatec.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Store {
	/** A synced table: the JSON array key, the fields that name a row of a user, and its columns (":s" text, ":d" real, else int). */
	record Table(String key, boolean single, String[] match, String[][] cols) {
		static Table of(String key, String match, String cols) {
			String[] c = cols.split(" ");
			String[][] parsed = new String[c.length][];
			for (int i = 0; i < c.length; i++) parsed[i] = c[i].split(":");
			return new Table(key, match == null, match == null ? new String[0] : match.split(" "), parsed);
		}
	}

	/** Sync path -> table; the sync route of each is added by SyncServer. */
	static final Map<String, Table> TABLES = new LinkedHashMap<>();
	static {
		TABLES.put("/sync/userInfo", Table.of("user_info", null, "unit height weight stride birthday:s gender nick_name:s"));
		TABLES.put("/sync/target", Table.of("target", null, "unit type meter minute step kcal"));
		TABLES.put("/sync/pedometer", Table.of("pedometer", "date", "step meter kcal:d second date:s"));
		TABLES.put("/sync/pedometerDetail", Table.of("pedometer_detail", "date hour", "step date:s hour"));
		TABLES.put("/sync/sleep", Table.of("sleep", "start", "start end date:s wake bad good"));
		TABLES.put("/sync/sleepDetail", Table.of("sleep_detail", "start hour", "start step hour"));
		TABLES.put("/sync/hrmInterval", Table.of("hrm_interval", "date type", "type bpm_array:s count date:s"));
		TABLES.put("/sync/track", Table.of("track", "start", "name:s start:s end:s altitude_array:s coordinate_array:s"
				+ " speed_array:s bpm_array:s cadence_max cadence_min cadence_avg total_point speed_max:d speed_avg:d"
				+ " speed_min:d v_speed_max:d v_speed_avg:d v_speed_min:d perimeter:d active_sec hrm_max hrm_avg hrm_min"
				+ " mode step target_km target_kcal target_minute target_step meter kcal area:d type"));
		TABLES.put("/sync/hrmTest", Table.of("hrm_test", "time", "type bpm sbp dbp spo2 time:s"));
		TABLES.put("/sync/ecgTest", Table.of("ecg_test", "time", "hr mood resp stress hrv heart_age lfhf:d url:s time:s"));
		TABLES.put("/sync/ecgHistory", Table.of("ecg_history", "second", "second mood stress hrv"));
		TABLES.put("/sync/thermoTest", Table.of("thermo_test", "time", "temp:d time:s"));
		TABLES.put("/sync/thermoHistory", Table.of("thermo_history", "date", "date:s count temp_array:s"));
		TABLES.put("/login/device", Table.of("device", "identifier",
				"name:s model:s hardware:s software:s manufacturer:s identifier:s app:s platform version:s"));
	}

	final File dir;
	private final File file;
	private final JSONObject root;
	private long lastMillis;
	private boolean dirty;

	Store(File dir) throws IOException {
		this.dir = dir;
		file = new File(dir, "store.json");
		root = file.exists() ? JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
		for (String k : new String[]{"users", "tables", "wechat"}) if (!root.containsKey(k)) root.put(k, new JSONObject());
		if (!root.containsKey("friends")) root.put("friends", new JSONArray());
	}

	void saveIfChanged() throws IOException {
		if (!dirty) return;
		Files.write(file.toPath(), JSON.toJSONString(root).getBytes(StandardCharsets.UTF_8));
		dirty = false;
	}

	void changed() {
		dirty = true;
	}

	/** A server time stamp, later than any given before, so "changed after max_last_modified" is a plain text compare. */
	String stamp() {
		lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
		changed();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastMillis));
	}

	JSONObject users() {
		return root.getJSONObject("users");
	}

	JSONObject wechat() {
		return root.getJSONObject("wechat");
	}

	JSONArray friends() {
		return root.getJSONArray("friends");
	}

	JSONArray rows(String key) {
		JSONObject tables = root.getJSONObject("tables");
		if (!tables.containsKey(key)) tables.put(key, new JSONArray());
		return tables.getJSONArray(key);
	}

	/** The live (not deleted) rows of a user in a table. */
	JSONArray rowsOf(String key, String userId) {
		JSONArray out = new JSONArray();
		for (Object o : rows(key)) {
			JSONObject r = (JSONObject) o;
			if (userId.equals(r.getString("user_id")) && r.getIntValue("deleted") == 0) out.add(r);
		}
		return out;
	}

	/** Result code of the user_id/user_pwd (MD5) pair of a body. */
	int auth(JSONObject body) {
		String id = body.getString("user_id"), pwd = body.getString("user_pwd");
		if (id == null || id.isEmpty()) return -1;
		if (pwd == null || pwd.isEmpty()) return -2;
		JSONObject user = users().getJSONObject(id);
		if (user == null) return -4;
		return pwd.equalsIgnoreCase(user.getString("user_pwd")) ? 0 : -5;
	}

	/** Stores one uploaded row of a user: matched by guid, else a live row by the table's match fields; server sets guid (if new) and last_modified. */
	JSONObject upsert(Table t, String userId, JSONObject in) {
		JSONArray rows = rows(t.key());
		JSONObject row = null;
		String guid = in.getString("guid");
		for (Object o : rows) {
			JSONObject r = (JSONObject) o;
			if (!userId.equals(r.getString("user_id"))) continue;
			if (t.single() || guid != null && guid.equals(r.getString("guid")) || r.getIntValue("deleted") == 0 && sameKey(t, r, in)) {
				row = r;
				break;
			}
		}
		if (row == null) {
			row = new JSONObject();
			row.put("guid", guid == null || guid.isEmpty() ? UUID.randomUUID().toString() : guid);
			rows.add(row);
		}
		for (String[] c : t.cols()) {
			Object v = in.get(c[0]);
			if (v != null) row.put(c[0], v);
			else if (!row.containsKey(c[0])) row.put(c[0], c.length == 1 ? (Object) 0 : c[1].equals("s") ? "" : (Object) 0.0);
		}
		row.put("user_id", userId);
		row.put("deleted", in.getIntValue("deleted"));
		row.put("last_modified", stamp());
		return row;
	}

	private static boolean sameKey(Table t, JSONObject a, JSONObject b) {
		if (t.match().length == 0) return false;
		for (String k : t.match()) {
			if (!b.containsKey(k) || !String.valueOf(a.get(k)).equals(String.valueOf(b.get(k)))) return false;
		}
		return true;
	}

	/** A sync: store the rows of the body, answer every row of the user changed after max_last_modified, deleted ones too. */
	JSONObject sync(Table t, JSONObject body) {
		JSONObject res = new JSONObject();
		int auth = auth(body);
		res.put("result", auth);
		if (auth != 0) return res;
		String userId = body.getString("user_id");
		JSONArray up = body.getJSONArray(t.key());
		if (up != null) for (Object o : up) upsert(t, userId, (JSONObject) o);
		String max = body.getString("max_last_modified");
		JSONArray down = new JSONArray();
		for (Object o : rows(t.key())) {
			JSONObject r = (JSONObject) o;
			if (userId.equals(r.getString("user_id")) && (max == null || r.getString("last_modified").compareTo(max) > 0)) down.add(r);
		}
		res.put(t.key(), down);
		return res;
	}
}
