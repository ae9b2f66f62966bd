/*
 * Holds the updated user returned by a successful email change.
 */
package fr.synonia.auth.ui.modifyemail

import fr.synonia.auth.network.model.APIUser

data class ModifyEmailSuccessStatus(val user: APIUser) : ModifyEmailStatus()
