package fr.synonia.nrj.models.events;

/** Posted when the user opens or installs one of the group's apps. */
public class AppDownloadEvent {
    private final String appName;

    public AppDownloadEvent(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
