package com.atinternet.tracker;

/** Stand-in (see Tracker): a media player, whose audios and videos (on demand or live) send rich media hits. */
public class MediaPlayer {

    private final Tracker tracker;

    MediaPlayer(Tracker tracker) {
        this.tracker = tracker;
    }

    public Medias Audios() {
        return new Medias("audio", false);
    }

    public Medias LiveAudios() {
        return new Medias("audio", true);
    }

    public Medias Videos() {
        return new Medias("video", false);
    }

    public Medias LiveVideos() {
        return new Medias("video", true);
    }

    /** The audios or videos of the player. */
    public class Medias {
        private final String type;
        private final boolean live;

        Medias(String type, boolean live) {
            this.type = type;
            this.live = live;
        }

        public RichMedia add(String name) {
            return add(name, 0);
        }

        public RichMedia add(String name, int duration) {
            return new RichMedia(tracker, "&m5=" + (live ? "live" : "clip") + "&type=" + type + "&p=" + name + "&m1=" + duration);
        }
    }
}
