// Stand-in for the OpenInstall SDK: register callback; no service answers it.
package com.fm.openinstall;

public class RegisterCallback {
    private final OpenInstallHelper helper;

    public RegisterCallback(OpenInstallHelper helper) {
        this.helper = helper;
    }
}
