package com.valbedex.arnage.common.Listener;

// Stand-in for the video-ads SDK's VPAID event listener (com.valbedex.arnage.common.Listener):
// dispatch hands each VPAID event the ad page reports, by its name, to the method of that name.
public abstract class VpaidEventListener {

    public void dispatch(String event, Object data) {
        switch (event) {
            case "AdLoaded": adLoaded(data); break;
            case "AdStarted": adStarted(data); break;
            case "AdSlotComplete": adSlotComplete(data); break;
            case "AllAdsDone": allAdsDone(data); break;
            default: break;
        }
    }

    protected void adLoaded(Object data) {}

    protected void adStarted(Object data) {}

    protected void adSlotComplete(Object data) {}

    protected void allAdsDone(Object data) {}
}
