/*
 * Holds the two string arguments, url and title, for a terms screen and converts them to and from
 * a Bundle under the keys "url" and "title". toBundle writes both values, and fromBundle reads
 * them back. fromBundle accepts a bundle only if it holds both keys with non-null strings, as one
 * built by toBundle does; otherwise it throws IllegalArgumentException.
 */
package fr.synonia.auth.ui.terms

import android.os.Bundle
import androidx.navigation.NavArgs

data class TermsFragmentArgs(val url: String,
                             val title: String) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TermsFragmentArgs {
            // The bundle's class loader is set before any value is read from it.
            bundle.classLoader = TermsFragmentArgs::class.java.classLoader
            val __url : String?
            if (bundle.containsKey("url")) {
                __url = bundle.getString("url")
                if (__url == null) {
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            return TermsFragmentArgs(__url, __title)
        }
    }
}
