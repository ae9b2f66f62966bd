/*
 * Screen status carrying user info freshly read from the account API.
 */
package fr.synonia.auth.ui.modifyinfo

import fr.synonia.auth.network.model.APIUserInfo

data class ModifyInfoAPIReadSuccessStatus (val info: APIUserInfo): ModifyInfoStatus()
