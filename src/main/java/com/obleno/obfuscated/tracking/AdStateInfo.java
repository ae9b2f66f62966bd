/*
 * Carries the playback and click state of one ad, which TrackLoader.track substitutes into
 * tracking-URL macros for AdReport and AdCustomClick events; it travels inside a TrackingEvent.
 */
package com.obleno.obfuscated.tracking;

import com.obleno.obfuscated.logging.LogHelper;

public class AdStateInfo {
    /**
     * clickX, clickY and deltaTime fill their macros only when above -1; as ints they start at 0,
     * so they are filled unless set negative.
     */
    public int clickX;
    public int clickY;
    public int displayTime;
    public int duration;
    public long deltaTime;
    public int volume;

    public int percentageShown = 0;

    public AdStateInfo(int duration, boolean flag, int displayTime) {
        this.displayTime = displayTime;
        this.duration = duration;
    }

    public int getDisplayTime() {
        return this.displayTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = LogHelper.builder("AdStateInfo::[");
        sb.append("duration=" + this.duration);
        sb.append(" percentageShown=" + this.percentageShown);
        sb.append(" displayTime=" + this.displayTime);
        sb.append(" deltaTime=" + this.deltaTime);
        sb.append(" volume=" + this.volume);
        sb.append(" percentageShown=" + this.percentageShown);
        sb.append(" ]");
        return sb.toString();
    }
}
