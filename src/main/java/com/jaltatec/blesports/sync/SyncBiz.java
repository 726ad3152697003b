/*
 * Gives each syncable table ORMLite access scoped to the logged-in user. It lists the rows waiting
 * for upload, reads the newest last_modified value and upserts rows that arrive from the server.
 * It also has two ways to tell the user about a network failure. A subclass must assign dao before
 * any of these methods run.
 */
package com.jaltatec.blesports.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.SyncEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncBiz<E extends SyncEntity> {
	protected RuntimeExceptionDao<E, String> dao;

	/**
	 * Rows with sync_status 1 are the pending ones. A failed query is logged and yields an empty
	 * list, never null.
	 */
	public List<E> getSyncNeededData() {
		QueryBuilder<E, String> qb = dao.queryBuilder();
		try {
			qb.where().eq("sync_status", 1).and()
					.eq("user_id", LoginConfig.getUserId());
			return qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<E>();
	}

	public String getSyncMaxLastModified() {
		QueryBuilder<E, String> qb = dao.queryBuilder();
		qb.selectRaw("max(last_modified)");
		String maxLastModified = "";
		try {
			qb.where().eq("user_id", LoginConfig.getUserId());
			// max() over no matching rows gives a null first column, and the check below turns
			// that into an empty string.
			String[] results = qb.queryRawFirst();
			maxLastModified = results[0];
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (maxLastModified != null) {
			return maxLastModified;
		} else {
			return "";
		}
	}

	public void saveSyncData(E downData) {
	}

	public void saveSyncData(E downData, E queryCriteria) {
		// queryForMatching ANDs the criteria's non-default fields, so only the key fields the
		// caller set decide the match. When it matches, the local row's guid replaces the
		// downloaded one before the update.
		List<E> query = dao.queryForMatching(queryCriteria);
		if (query == null || query.size() == 0) {
			dao.create(downData);
		} else {
			downData.setGuid(query.get(0).getGuid());
			dao.update(downData);
		}
	}

	/**
	 * Uses the application instance as the Context, so it needs no Activity.
	 */
	public static void showNetworkToast() {
		Toast.makeText(BleSportsApplication.getInstance(), R.string.network_abnormal, Toast.LENGTH_SHORT).show();
	}
	
	public static void showNetworkAlert(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.popup_title);
		builder.setMessage(R.string.network_abnormal);
		builder.setPositiveButton(R.string.popup_ok, null);
		builder.show();
	}
}
