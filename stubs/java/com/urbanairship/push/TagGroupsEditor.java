// Stand-in for the Urban Airship SDK: edits the channel's tag groups kept by the PushManager.
package com.urbanairship.push;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TagGroupsEditor {
    private final Map<String, Set<String>> tagGroups;
    private final Map<String, Set<String>> edits = new HashMap<>();

    TagGroupsEditor(Map<String, Set<String>> tagGroups) {
        this.tagGroups = tagGroups;
    }

    public TagGroupsEditor setTags(String group, Set<String> tags) {
        edits.put(group, tags);
        return this;
    }

    public void apply() {
        tagGroups.putAll(edits);
    }
}
