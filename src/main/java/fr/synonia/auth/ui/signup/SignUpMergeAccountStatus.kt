/*
 * Sealed root type for the merge-account screen states the view model posts.
 */
package fr.synonia.auth.ui.signup

sealed class SignUpMergeAccountStatus
