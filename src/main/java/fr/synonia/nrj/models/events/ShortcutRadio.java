package fr.synonia.nrj.models.events;

/** Posted when a radio starts playing, so the app shortcuts are regenerated. */
public class ShortcutRadio {
    private final String radioName;

    public ShortcutRadio(String radioName) {
        this.radioName = radioName;
    }
}
