package fr.synonia.auth.ui.editinfo

interface EditInfoFragmentListener {
    // Called when the info changes
    fun onInfoChanged(completed: Boolean)
}
