package fr.synonia.nrj.models.events;

public class CountDownTimerTickEvent {
    private final long startTime;
    private final long elapsedTime;

    /**
     * Both in milliseconds: startTime is the full sleep-timer length and elapsedTime, despite its
     * name, is the time still remaining (0 on finish).
     */
    public CountDownTimerTickEvent(long startTime, long elapsedTime) {
        this.startTime = startTime;
        this.elapsedTime = elapsedTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
}
