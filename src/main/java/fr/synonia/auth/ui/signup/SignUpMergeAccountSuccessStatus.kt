/*
 * Success state carrying the APIUser returned by a completed merge request.
 */
package fr.synonia.auth.ui.signup

import fr.synonia.auth.network.model.APIUser

data class SignUpMergeAccountSuccessStatus(val user: APIUser) : SignUpMergeAccountStatus()
