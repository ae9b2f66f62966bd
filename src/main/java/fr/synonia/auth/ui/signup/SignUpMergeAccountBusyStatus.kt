package fr.synonia.auth.ui.signup

/**
 * Makes the fragment disable the merge button; param defaults to null.
 */
data class SignUpMergeAccountBusyStatus(val param: Any? = null) : SignUpMergeAccountStatus()
