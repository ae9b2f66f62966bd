/*
 * Publishes and reports launcher app shortcuts through the platform ShortcutManager on Android 7.1
 * (API 25) and later. On older versions, or when the service lookup returns null, every method
 * returns without doing anything. generateShortcut publishes one dynamic shortcut with id "play"
 * that opens MainActivity, labelled with the last stored web radio title. The report methods tell
 * the system that the shortcut with a given id was used, so the launcher can rank it.
 */
package fr.synonia.nrj.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import fr.synonia.nrj.R;
import fr.synonia.nrj.activities.MainActivity;

import java.util.Collections;

public final class ShortcutUtils {
    public static final int REQUEST_WALL_ACTIVITY = 1;
    public static final int REQUEST_SUGGESTION = 2;
    public static final int REQUEST_FAVORITE = 3;
    public static final String REQUEST_SHORCUT_KEY = "shortcut_key";
    private ShortcutUtils(){}

    /**
     * Safe to call repeatedly: addDynamicShortcuts updates an existing dynamic shortcut with the
     * same "play" id rather than adding a second one, so the labels follow the latest stored
     * title.
     */
    public static void generateShortcut(Context context) {
        // ShortcutManager only exists from API 25, so the class lookup below must not run on older
        // devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) return;
        Intent shortcutIntent = new Intent(context, MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Both labels below fall back to the app name when this title is null or empty; otherwise
        // each label shows the title itself.
        String lastWebRadioTitle = SharedUtils.getInstance(context).getLastWebRadio();

        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "play")
                .setIntent(shortcutIntent)
                .setLongLabel(!TextUtils.isEmpty(lastWebRadioTitle) ? lastWebRadioTitle : context.getString(R.string.app_name))
                .setShortLabel(TextUtils.isEmpty(lastWebRadioTitle) ? context.getString(R.string.app_name) : lastWebRadioTitle)
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_play))
                .build();
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));
    }

    /* Shortcut Analytics */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void reportFavoriteUsed(@NonNull Context context) {
        // @TargetApi only silences lint; this runtime check is what keeps the call off pre-API 25
        // devices. The id passed below must match the id the shortcut was published with for the
        // report to count.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) return;
        shortcutManager.reportShortcutUsed("favorite");
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void reportPlayUsed(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) return;
        shortcutManager.reportShortcutUsed("play");
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void reportWallUsed(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) return;
        shortcutManager.reportShortcutUsed("wall");
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void reportSuggestionUsed(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) return;
        shortcutManager.reportShortcutUsed("suggestion");
    }
}
