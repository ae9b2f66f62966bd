package com.valbedex.arnage.common.PlayerAdsManager;

// Stand-in for the video-ads SDK's player states (com.valbedex.arnage.common.PlayerAdsManager.PlayerState);
// each carries the event name the player's listeners and the ad page receive.
public enum PlayerState {
    PLAYER_CREATED("created"), PLAYER_LOADED("loaded"), PLAYER_PLAYING("playing"), PLAYER_PAUSED("paused"),
    PLAYER_ENDED("ended"), PLAYER_ERROR("error"), PLAYER_CLOSED("closed");

    private final String eventName;

    PlayerState(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
