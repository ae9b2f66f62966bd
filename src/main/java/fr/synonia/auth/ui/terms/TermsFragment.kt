package fr.synonia.auth.ui.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent

/**
 * Terms page informing the user of the reference terms of use.
 * The term information is displayed in a [WebView] thanks to an associated url passed as an argument at
 * the creation of this class.
 */
class TermsFragment : Fragment(), AuthKoinComponent {

    /**
     * Bridge between the [WebView] content loading of the terms page and the hiding of the progress indicator.
     */
    private inner class TermsPageClient : WebViewClient() {

        /**
         * Shows the terms [WebView] and hides the progress indicator once the page has finished loading.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The page can finish after the fragment's view is destroyed. The view is then null,
            // and the ?. calls skip both updates.
            this@TermsFragment.view?.findViewById<WebView>(R.id.wvTerms)?.visibility = View.VISIBLE
            this@TermsFragment.view?.findViewById<ProgressBar>(R.id.pgbTerms)?.visibility = View.GONE
        }
    }

    /**
     * Performs the same action as when the system back button is pressed.
     */
    private fun onBackClicked(view: View) {
        // The fragment is popped off the navigation back stack, returning to the previous
        // destination.
        findNavController().popBackStack()
    }

    /**
     * Creates the terms page view.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     *  @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.nrjauth_fragment_terms, container, false)
    }

    /**
     * Sets up the Web view and the back button, then displays the title and starts loading the
     * terms page url on the Web view that will display the content of the page.
     *
     * @param view The View returned by [onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        view.findViewById<WebView>(R.id.wvTerms).settings.javaScriptEnabled = true
        // The client is set before loadUrl, so onPageFinished is received for the first load.
        view.findViewById<WebView>(R.id.wvTerms).webViewClient = TermsPageClient()
        view.findViewById<ImageView>(R.id.imgTermsBack).setOnClickListener {onBackClicked(it)}

        // With no arguments, the title is left unset and no page is loaded. The spinner is then
        // never hidden by the client.
        arguments?.run {
            view.findViewById<TextView>(R.id.txtTermsTitle).text = TermsFragmentArgs.fromBundle(this).title
            view.findViewById<WebView>(R.id.wvTerms).loadUrl(TermsFragmentArgs.fromBundle(this).url)
        }
    }
}
