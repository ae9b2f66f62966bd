package fr.synonia.nrj.services.player.auto;

/**
 * Loading state shared by the auto providers. Each provider starts at NON_INITIALIZED.
 */
public enum ProviderState {
    NON_INITIALIZED, // not initialized
    INITIALIZING,    // initializing but not ready
    INITIALIZED      // initialized and ready to use
}
