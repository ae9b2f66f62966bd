package fr.synonia.auth.ui.signup

import fr.synonia.auth.network.model.APIListBrand

/**
 * Carries the brand list that the fragment passes to the adapter.
 */
data class SignUpMergeAccountBrandsLoadedStatus(val brands: APIListBrand) : SignUpMergeAccountStatus()
