// Stand-in for the Urban Airship SDK: the app's take-off hook, named in the manifest.
package com.urbanairship;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Autopilot {
    /**
     * The host's part (the SDK's own provider on a device, at the start): makes the class named by
     * the application's meta-data com.urbanairship.autopilot and hands it UAirship.shared().
     */
    public static void automaticTakeOff(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString("com.urbanairship.autopilot");
            if (name != null) ((Autopilot) Class.forName(name).getDeclaredConstructor().newInstance()).onAirshipReady(UAirship.shared());
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Airship autopilot can't start", e);
        }
    }

    public void onAirshipReady(UAirship airship) {
    }
}
