// Stand-in for the view properties that the Kotlin Android Extensions plugin generated from the
// layout nrjauth_fragment_modify_information (the plugin can't run in this build): each property looks its
// view up by id in the fragment's view.
package kotlinx.android.synthetic.main.nrjauth_fragment_modify_information

import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import fr.synonia.auth.R

val Fragment.imgModifyInfoBack: ImageView get() = requireView().findViewById(R.id.imgModifyInfoBack)
val Fragment.imgModifyInfoDone: ImageView get() = requireView().findViewById(R.id.imgModifyInfoDone)
val Fragment.pgbModifyInfo: ProgressBar get() = requireView().findViewById(R.id.pgbModifyInfo)
