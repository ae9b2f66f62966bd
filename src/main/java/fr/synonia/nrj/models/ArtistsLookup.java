package fr.synonia.nrj.models;

/**
 * The "data" of an artists lookup answer (ArtistsLookupBody). Written here: the tree names it and
 * holds it nowhere, and nothing reads its members.
 */
public class ArtistsLookup {
}
