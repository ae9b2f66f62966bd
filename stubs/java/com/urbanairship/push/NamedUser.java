// Stand-in for the Urban Airship SDK: the named user the channel is tied to, kept in memory.
package com.urbanairship.push;

public class NamedUser {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
