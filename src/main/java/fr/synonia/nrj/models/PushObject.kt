/*
 * Pairs an on/off flag with the URL used for push.
 */
package fr.synonia.nrj.models

data class PushObject(
        val is_enable: Boolean,
        val url_push: String
)
