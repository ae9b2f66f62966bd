package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.WebRadios;

/** Asks for the suggested radio to be played. */
public class SuggestionEvent {
    private final WebRadios webRadio;

    public SuggestionEvent(WebRadios webRadio) {
        this.webRadio = webRadio;
    }

    public WebRadios getWebRadio() {
        return webRadio;
    }
}
