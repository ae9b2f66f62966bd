package io.didomi.sdk.qrcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.didomi.sdk.R

/**
 * Abstract [Fragment] subclass for TV qr codes. This fragment is responsible for the content of the
 * dialog, to display the qr code with its text.
 */
internal abstract class TVQRCodeFragment : Fragment() {
    /**
     * These are set only in onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var rootView: View
    protected lateinit var qrTitle: TextView
    protected lateinit var qrSubtitle: TextView
    protected lateinit var qrImage: ImageView

    abstract fun updateTitle()

    abstract fun updateSubtitle()

    abstract fun updateImage()

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_tv_qr_code, parent, false)

        qrTitle = rootView.findViewById(R.id.qr_title)
        qrSubtitle = rootView.findViewById(R.id.qr_subtitle)
        qrImage = rootView.findViewById(R.id.qr_image)

        // All three views must be bound first, since the subclass updates write into qrTitle,
        // qrSubtitle and qrImage.
        updateTitle()
        updateSubtitle()
        updateImage()

        return rootView
    }

    companion object {
        /**
         * A unique tag to locate the fragment in the fragment manager.
         */
        const val TAG = "io.didomi.dialog.QR_CODE"
    }
}
