package app.marker;

/** A final class without any member. */
public final class EmptyMarker {}
