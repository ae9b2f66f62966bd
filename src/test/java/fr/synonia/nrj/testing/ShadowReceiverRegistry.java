package fr.synonia.nrj.testing;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the activity manager keeps a receiver once for equal filters, as on a device (a
 * second registration with an equal filter is ignored); Robolectric's keeps each one, and a
 * broadcast then reaches the receiver as many times. Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowReceiverRegistry extends ShadowContextImpl {

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver() == receiver && IntentFilter.filterEquals(registered.getIntentFilter(), filter)) return null;
        }
        return super.registerReceiver(receiver, filter);
    }
}
