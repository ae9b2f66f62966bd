// Stand-in for the view properties that the Kotlin Android Extensions plugin generated from the
// layout nrjauth_fragment_account_header (the plugin can't run in this build): each property looks its
// view up by id in the fragment's view.
package kotlinx.android.synthetic.main.nrjauth_fragment_account_header

import android.widget.TextView
import androidx.fragment.app.Fragment
import fr.synonia.auth.R

val Fragment.txtAccountHeaderConnect: TextView get() = requireView().findViewById(R.id.txtAccountHeaderConnect)
val Fragment.txtAccountHeaderUserMyAccount: TextView get() = requireView().findViewById(R.id.txtAccountHeaderUserMyAccount)
val Fragment.txtAccountHeaderUserTag: TextView get() = requireView().findViewById(R.id.txtAccountHeaderUserTag)
val Fragment.txtAccountHeaderUserCompletion: TextView get() = requireView().findViewById(R.id.txtAccountHeaderUserCompletion)
