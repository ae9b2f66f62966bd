/*
 * Builds navigation directions from the profile screen to the email, info and password editing
 * screens. Each method wraps one action id in ActionOnlyNavDirections, which carries no arguments,
 * and the private constructor leaves the companion as the only entry point.
 */
package fr.synonia.auth.ui.profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import fr.synonia.auth.R

class ProfileFragmentDirections private constructor() {
  companion object {
    fun actionProfileFragmentToModifyEmailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_profileFragment_to_modifyEmailFragment)

    fun actionProfileFragmentToModifyInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_profileFragment_to_modifyInfoFragment)

    fun actionProfileFragmentToModifyPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_profileFragment_to_modifyPasswordFragment)
  }
}
