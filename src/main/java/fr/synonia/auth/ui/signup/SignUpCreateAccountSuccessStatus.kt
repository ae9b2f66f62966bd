/*
 * State published after account creation, holding the returned user and a completion flag.
 */
package fr.synonia.auth.ui.signup

import fr.synonia.auth.network.model.APIUser

data class SignUpCreateAccountSuccessStatus(val user: APIUser, val needCompletion: Boolean) : SignUpCreateAccountStatus()
