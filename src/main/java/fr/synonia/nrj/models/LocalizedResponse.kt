/*
 * Wraps a list of Group entries, each a name with its tags.
 */
package fr.synonia.nrj.models

data class LocalizedResponse(var groups: ArrayList<Group>) {
}
