package io.didomi.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.didomi.sdk.Didomi;

import java.util.Locale;

/**
 * LanguageReceiver is a BroadcastReceiver to handle LOCALE_CHANGED events
 */
public class LanguageReceiver extends BroadcastReceiver {

    /**
     * Build a {@link LanguageReceiver}. This will register an Intent filter listening to
     * {@link android.content.Intent#ACTION_LOCALE_CHANGED} on the {@param context}.
     * @param context The {@link Context} to register the {@link android.content.BroadcastReceiver}
     *                to.
     */
    public LanguageReceiver(Context context) {
        // Registration happens in the constructor, so each instance receives locale broadcasts on
        // this context from the moment it is built.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception raised while reading the action or updating the language is caught and
            // printed, so a locale change never throws out of onReceive.
            if (intent.getAction().compareTo(Intent.ACTION_LOCALE_CHANGED) == 0) {
                // Only the language code of the default locale is passed on; country and variant
                // are dropped.
                String currentLanguage = Locale.getDefault().getLanguage();
                Didomi.getInstance().updateSelectedLanguage(currentLanguage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
