/*
 * Screen status carrying the user info returned by a successful update.
 */
package fr.synonia.auth.ui.modifyinfo

import fr.synonia.auth.network.model.APIUserInfo

data class ModifyInfoAPIWriteSuccessStatus (val info: APIUserInfo): ModifyInfoStatus()
