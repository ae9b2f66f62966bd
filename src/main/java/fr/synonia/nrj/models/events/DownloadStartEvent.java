/*
 * Immutable pair of a mixtape title and its radio id, both set in the constructor and read back
 * unchanged through the getters.
 */
package fr.synonia.nrj.models.events;

public class DownloadStartEvent {
    private final String mixtapeTitle;
    private final int mixtapeRadioId;

    public DownloadStartEvent(String mixtapeTitle, int mixtapeRadioId) {
        this.mixtapeTitle = mixtapeTitle;
        this.mixtapeRadioId = mixtapeRadioId;
    }

    public String getMixtapeTitle() {
        return mixtapeTitle;
    }

    public int getMixtapeRadioId() {
        return mixtapeRadioId;
    }
}
