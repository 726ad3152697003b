package com.jaltatec.blesports.sync;

/**
 * Base of the fastjson answers; result holds a SyncTemplate code.
 */
public class Result {
	public int result;
}
