/*
 * Checks whether this app holds notification-listener access, has an accessibility service
 * switched on, or can get location, and opens the system screens that change each of these. Each
 * check reads the live system state on every call, and nothing is kept between calls. Two of the
 * openers pass a request code, so the Activity or Fragment given receives the outcome in its own
 * onActivityResult.
 */
package com.jaltatec.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

/**
 * Checks of special-access and system settings, and the screens that change them.
 */
public class SettingUtil {

    public static boolean isNotificationListenerSettingOn(Context context) {
        // True only when this app's package name is in the set of enabled listener packages.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void openNotificationAccessSetting(Activity activity, int requestCode) {
        // The action is given as a literal string, and the result comes back to this activity with
        // requestCode.
        activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode);
    }

    /**
     * True when accessibility is on and one of this app's services is among the enabled ones.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        // Defaults to 0 when the setting is absent, so a missing value counts as off.
        int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The services string is null when none is enabled, and TextUtils.isEmpty covers both null
        // and "".
        if (enabled != 1 || TextUtils.isEmpty(services)) {
            return false;
        }
        // Entries are "package/class" names joined by ':', so "com.app/.Svc:other/.X" splits into
        // two entries.
        for (String service : services.split(":")) {
            // The trailing "/" keeps a package such as com.app2 from matching com.app.
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public static void openAccessibilitySetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openLocationSetting(Fragment fragment, int requestCode) {
        // The call is made on the Fragment so the result reaches the fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
