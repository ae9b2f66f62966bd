package fr.synonia.nrj.utils;

import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

/**
 * Tells which apps may browse the player service: this app, the system, and the car, watch and
 * navigation apps, each only from the uid that owns its package.
 */
public class PackageValidator {

    private static final List<String> ALLOWED = Arrays.asList(
            "com.google.android.projection.gearhead",
            "com.google.android.wearable.app",
            "com.google.android.autosimulator",
            "com.sollevel");

    public PackageValidator(Context context) {
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
        return ALLOWED.contains(callingPackage) && packages != null && Arrays.asList(packages).contains(callingPackage);
    }
}
