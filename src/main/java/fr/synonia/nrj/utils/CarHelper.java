package fr.synonia.nrj.utils;

import android.os.Bundle;

public class CarHelper {

    private static final String SLOT_RESERVATION_QUEUE = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT = "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREV = "android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";

    /**
     * Asks a car's media screen to keep the queue, next and previous slots for those actions
     * (set in the media session's extras).
     */
    public static void setSlotReservationFlags(Bundle extras, boolean reservePlaylist, boolean reserveSkipToNext, boolean reserveSkipToPrev) {
        extras.putBoolean(SLOT_RESERVATION_QUEUE, reservePlaylist);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNext);
        extras.putBoolean(SLOT_RESERVATION_SKIP_TO_PREV, reserveSkipToPrev);
    }
}
