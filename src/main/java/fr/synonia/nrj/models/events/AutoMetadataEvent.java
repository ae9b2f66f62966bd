package fr.synonia.nrj.models.events;

/** Posted after each metadata response, so Android Auto lists can be reloaded. */
public class AutoMetadataEvent {
}
