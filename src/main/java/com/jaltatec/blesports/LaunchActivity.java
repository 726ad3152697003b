package com.jaltatec.blesports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltatec.blesports.hband.login.LoginActivity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.library.utils.zhy.L;

/**
 * The launcher: a signed-in user goes straight to the main screen, everyone else to the login screen.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.c();
        Class<?> next = LoginConfig.isUserLogined() ? MainActivity.class : LoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
