// Stand-in for the OpenInstall SDK: register callback; no service answers it.
package com.fm.openinstall;

public class e_2 {
    private final a_2 helper;

    public e_2(a_2 helper) {
        this.helper = helper;
    }
}
