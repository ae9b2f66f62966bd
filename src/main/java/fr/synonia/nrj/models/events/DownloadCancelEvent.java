/*
 * Immutable holder for one mixtape URL, fixed when the event is built.
 */
package fr.synonia.nrj.models.events;

public class DownloadCancelEvent {
    private final String mixtapeUrl;

    public DownloadCancelEvent(String mixtapeUrl) {
        this.mixtapeUrl = mixtapeUrl;
    }

    public String getMixtapeUrl() {
        return mixtapeUrl;
    }
}
