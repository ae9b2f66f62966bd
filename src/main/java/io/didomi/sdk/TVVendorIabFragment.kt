/*
 * Shows a QR code with a title and description for a vendor's IAB details on a TV screen. It fills
 * TVQRCodeFragment's image, title and subtitle hooks from a TVVendorsViewModel. The model is built
 * in onCreate from the Didomi instance's repositories, so the hooks depend on onCreate having run
 * while an activity was attached.
 */
package io.didomi.sdk

import android.os.Bundle

import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.qrcode.TVQRCodeFragment
import io.didomi.sdk.vendors.TVVendorsViewModel

internal class TVVendorIabFragment : TVQRCodeFragment() {
    private lateinit var model: TVVendorsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getActivity()?.let {
            Didomi.getInstance().let { current ->
                model = ViewModelsFactory.createTVVendorsViewModelFactory(
                    current.configurationRepository,
                    current.eventsRepository,
                    current.getVendorRepository(),
                    current.languagesHelper,
                    current.consentRepository,
                    current.contextHelper
                ).getModel(it)
            }
        }
    }

    override fun updateImage() {
        // The QR bitmap is requested at the didomi_tv_qr_code_size dimension, converted to whole
        // pixels for the screen's density.
        val width = qrImage.context.resources.getDimensionPixelSize(R.dimen.didomi_tv_qr_code_size)
        qrImage.setImageBitmap(model.getQRCodeIabImage(width))
    }

    override fun updateSubtitle() {
        qrSubtitle.text = model.vendorIabDescriptionText
    }

    override fun updateTitle() {
        qrTitle.text = model.vendorIabTitleLabel
    }
}
