package fr.synonia.nrj.utils;

import android.content.pm.PackageManager;

import fr.synonia.nrj.BaseApplication;

public class ApplicationUtils {

    /**
     * Whether the app with this package name is installed on the device.
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            BaseApplication.Companion.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
