/*
 * Fills the shared TV QR code layout with the consent notice's privacy policy content. onCreate
 * builds the notice view model from the Didomi singleton's repositories. The base class's
 * onCreateView then calls the three update methods, which read the texts and the QR bitmap from
 * that model.
 */
package io.didomi.sdk.qrcode

import android.os.Bundle
import io.didomi.sdk.Didomi
import io.didomi.sdk.R
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.notice.TVConsentNoticeViewModel

/**
 * [TVQRCodeFragment] subclass for TV notices. This fragment is responsible for the content of the
 * dialog, to display the notice QR code with its text.
 */
internal class TVNoticePrivacyFragment : TVQRCodeFragment() {
    private lateinit var model: TVConsentNoticeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            val didomi = Didomi.getInstance()
            val modelFactory = ViewModelsFactory.createTVConsentNoticeViewModelFactory(
                didomi.configurationRepository,
                didomi.eventsRepository,
                didomi.languagesHelper,
                didomi.uiStateRepository
            )
            // The model is only set when an activity is attached, and the update methods below
            // read it, so they rely on this step having run first.
            model = modelFactory.getModel(it)
        }
    }

    override fun updateImage() {
        val context = qrImage.context
        // The QR bitmap is requested at the pixel size of this dimension resource, which Android
        // converts for the screen density.
        val size = context.resources.getDimensionPixelSize(R.dimen.didomi_tv_qr_code_size)
        qrImage.setImageBitmap(model.getQRCodeImage(size))
    }

    override fun updateSubtitle() {
        qrSubtitle.text = model.externalLinkDescriptionText
    }

    override fun updateTitle() {
        qrTitle.text = model.ourPrivacyPolicyText
    }
}
