// Stand-in for com.github.pwittchen:networkevents: the event bus the app adapts for NetworkEvents.
package com.github.pwittchen.networkevents.library;

public interface BusWrapper {
    void register(Object object);

    void unregister(Object object);

    void post(Object event);
}
