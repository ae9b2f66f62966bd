// Stand-in for the Urban Airship SDK: the push settings and channel tag groups the app sets, kept in memory.
package com.urbanairship.push;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushManager {
    private boolean userNotificationsEnabled;
    private final Map<String, Set<String>> tagGroups = new HashMap<>();

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(tagGroups);
    }
}
