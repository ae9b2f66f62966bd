/*
 * Declares one hook through which an object receives its parent's list of included contents.
 */
package fr.zenrevan.nrjnetwork.api

import fr.zenrevan.nrjnetwork.model.meta.IncludedContent

interface Resolvable {
    fun resolve(parentIncluded: List<IncludedContent>)
}
