package com.sollevel.sdk;

// Stand-in for the navigation-app SDK's constants (com.sollevel.sdk.WazeSdkConstants).
public final class WazeSdkConstants {

    /**
     * In the order of WazeNavigationBar's icon tables, which the ordinal indexes.
     */
    public enum WazeInstructions {
        NONE,
        TURN_LEFT,
        TURN_RIGHT,
        KEEP_LEFT,
        KEEP_RIGHT,
        CONTINUE,
        ROUNDABOUT_ENTER,
        ROUNDABOUT_EXIT,
        ROUNDABOUT_LEFT,
        ROUNDABOUT_EXIT_LEFT,
        ROUNDABOUT_STRAIGHT,
        ROUNDABOUT_EXIT_STRAIGHT,
        ROUNDABOUT_RIGHT,
        ROUNDABOUT_EXIT_RIGHT,
        ROUNDABOUT_U,
        ROUNDABOUT_EXIT_U,
        APPROACHING_DESTINATION,
        EXIT_LEFT,
        EXIT_RIGHT,
        WAYPOINT,
        U_TURN
    }
}
