/*
 * Immutable snapshot of one mixtape download's progress, keyed by its URL, with a progress count
 * against a maximum, both set only in the constructor.
 */
package fr.synonia.nrj.models.events;

public class DownloadProgressEvent {
    private final int max;
    private final int progress;
    private final String mixtapeUrl;

    public DownloadProgressEvent(String mixtapeUrl, int max, int progress) {
        this.mixtapeUrl = mixtapeUrl;
        this.max = max;
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public String getMixtapeUrl() {
        return this.mixtapeUrl;
    }

    public int getProgress() {
        return this.progress;
    }
}
