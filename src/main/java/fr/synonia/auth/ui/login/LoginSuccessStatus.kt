/*
 * Login state carrying the signed-in APIUser and its needCompletion flag.
 */
package fr.synonia.auth.ui.login

import fr.synonia.auth.network.model.APIUser

data class LoginSuccessStatus(
    val user: APIUser,
    val needCompletion: Boolean
) : LoginStatus()
