/*
 * Defines the string vocabulary exchanged with the peer: the request action names, the kinds of
 * pushed update, and the acknowledgement results, plus a debug flag and a display limit. Each enum
 * carries a wire string and exposes it lowercased through getString.
 */
package fr.synonia.nrj.gear;

public class SGearConstants {
    /**
     * Actions
     */
    public enum Action {
        Unknown("unknown"),
        GetWebRadios("getWebRadios"),
        PlayRadio("playRadio"),
        StopRadio("stopRadio"),
        GetVolume("getVolume"),
        VolumeUp("volumeUp"),
        VolumeDown("volumeDown"),
        Update("update");

        private final String type;
        Action(String type) {
            this.type = type;
        }
        public String getString() {
            // Lowercasing changes mixed-case values, so GetVolume yields "getvolume" and
            // BadRequest yields "bad request". The enum's own toString gives the constant name
            // instead, such as "Success".
            return this.type.toLowerCase();
        }

        /**
         * Returns Unknown when nothing matches, including for a null argument.
         */
        public static Action fromString(String type) {
            // Compares against the stored string ignoring case, so "getVolume" and "GETVOLUME"
            // both map to GetVolume.
            for (Action item : Action.values())
                if (item.type.equalsIgnoreCase(type))
                    return item;
            return Unknown;
        }
    }

    public enum Update {
        WebRadios("webRadios"),
        Playlist("playlist"),
        Player("player");

        private final String type;
        Update(String type) {
            this.type = type;
        }
        public String getString() {
            return this.type.toLowerCase();
        }
    }

    /**
     * Acknowledgement results
     */
    public enum ACQ {
        Success("success"),
        Failure("failure"),
        BadRequest("bad Request"),
        Timeout("timeout"),
        EmptyData("Empty data");

        private final String type;
        ACQ(String type) {
            this.type = type;
        }
        public String getString() {
            return this.type.toLowerCase();
        }
    }


    /**
     * Debugging
     */
    public static final boolean DEBUG = false;

    /**
     * Max items to display
     */
    public static final int MAX_TO_DISPLAY = 25;
}
