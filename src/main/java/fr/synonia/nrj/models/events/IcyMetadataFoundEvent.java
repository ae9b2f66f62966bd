package fr.synonia.nrj.models.events;

/** Each one triggers a one-time metadata fetch. */
public class IcyMetadataFoundEvent {
}
