/*
 * Immutable record of a finished mixtape download, holding its URL, title and radio id, set once
 * in the constructor and read through getters.
 */
package fr.synonia.nrj.models.events;

public class DownloadFinishEvent {
    private final String mixtapeTitle;
    private final String mixtapeUrl;
    private final int mixtapeRadioId;

    /**
     * The argument order is URL then title, which is the reverse of the field order.
     */
    public DownloadFinishEvent(String mixtapeUrl, String mixtapeTitle, int mixtapeRadioId) {
        this.mixtapeTitle = mixtapeTitle;
        this.mixtapeUrl = mixtapeUrl;
        this.mixtapeRadioId = mixtapeRadioId;
    }

    public int getMixtapeRadioId() { return mixtapeRadioId; }

    public String getMixtapeTitle() {
        return this.mixtapeTitle;
    }

    public String getMixtapeUrl() {
        return this.mixtapeUrl;
    }
}
