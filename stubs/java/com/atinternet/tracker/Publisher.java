package com.atinternet.tracker;

/** Stand-in (see Tracker): a self-promotion, sent as a touch or an impression. */
public class Publisher {

    private final Tracker tracker;
    private final String creation;
    private String campaignId = "";

    Publisher(Tracker tracker, String creation) {
        this.tracker = tracker;
        this.creation = creation;
    }

    public Publisher setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public void sendTouch() {
        tracker.dispatch("type=AT&atc=PUB-" + campaignId + "-" + creation + "&type=touch");
    }

    public void sendImpression() {
        tracker.dispatch("type=AT&ati=PUB-" + campaignId + "-" + creation);
    }
}
