package com.jaltatec.blesports.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the firmware-update notification: brings the update screen back to the front.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, DfuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
