// Stand-in for the OpenInstall SDK: uri report callback; no service answers it.
package com.fm.openinstall;

public class d_2 {
    private final a_2 helper;

    public d_2(a_2 helper) {
        this.helper = helper;
    }
}
