/*
 * Status carrying the field validation errors to show on the screen.
 */
package fr.synonia.auth.ui.editinfo

import fr.synonia.auth.api.NRJAuthFieldErrors

data class EditInfoFieldErrorStatus(val fieldErrors: NRJAuthFieldErrors) : EditInfoStatus()
