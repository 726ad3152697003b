/*
 * A standalone main method that passes the DfuBaseService plain and secure DFU service UUIDs to
 * L.e with a format string.
 */
package com.jaltatec.blesports;

import com.jaltatec.library.utils.zhy.L;

import no.nordicsemi.old.dfu.DfuBaseService;

public class Test {
    public static void main(String[] args){
        L.e("dfu=%s, secure=%s", DfuBaseService.DFU_SERVICE_UUID, DfuBaseService.DFU_SECURE_SERVICE_UUID);
    }
}
