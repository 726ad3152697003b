package com.jaltatec.blesports.sync;

import org.json.JSONObject;

/**
 * Posts the given body to uri and keeps nothing of the answer but its result code.
 */
public class SimpleSyncTemplate extends SyncTemplate {
	private final String uri;
	private final JSONObject upData;

	public SimpleSyncTemplate(String uri, JSONObject upData) {
		this.uri = uri;
		this.upData = upData;
	}

	@Override
	protected String getSyncUri() {
		return uri;
	}

	@Override
	protected JSONObject getUpData() {
		return upData;
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) {
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
