/*
 * Success state, carrying the user returned after the password change.
 */
package fr.synonia.auth.ui.modifypwd

import fr.synonia.auth.network.model.APIUser

data class ModifyPasswordSuccessStatus(val user: APIUser) : ModifyPasswordStatus()
