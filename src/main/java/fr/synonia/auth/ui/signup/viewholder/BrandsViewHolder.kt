/*
 * Shows up to four brand icons in a fixed row of image slots, each paired with its own progress
 * spinner. bind first hides every image and spinner, then passes each of the first four brands'
 * icon path, with the matching spinner and image, to setUpBrand. setUpBrand shows the spinner and
 * asks the injected image loader for a bitmap, whose callback settles that slot. Brands past the
 * fourth are ignored.
 */
package fr.synonia.auth.ui.signup.viewholder

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.network.model.APIBrand
import fr.synonia.auth.utils.ImageLoader
import org.koin.core.inject

class BrandsViewHolder (parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate( R.layout.nrjauth_viewholder_signup_brands, parent, false )
),
    AuthKoinComponent {

    // Accès à l'imageLoader
    private val imageLoader: ImageLoader by inject()

    /**
     * The image is only made visible when a bitmap arrives, so a failed load leaves the slot empty
     * with its spinner hidden.
     */
    private fun setUpBrand(progress: ProgressBar, img: ImageView, path: String?){
        progress.visibility = View.VISIBLE

        // Both callback outcomes hide the spinner, so it never stays visible once the loader has
        // answered.
        imageLoader.loadImage(path, object: ImageLoader.SliceImageLoaderListener {
            override fun onLoadFailed(filePath: String?) {
                progress.visibility = View.GONE
            }

            override fun onLoadSucceeded(bitmap: Bitmap) {
                progress.visibility = View.GONE
                img.visibility = View.VISIBLE
                img.setImageBitmap(bitmap)
            }

        })
    }

    fun bind(listImageBrand: List<APIBrand>) {
        // All slots are reset first because a recycled holder keeps the visibility set by its
        // previous bind, so a shorter list could otherwise leave old icons showing.
        itemView.findViewById<ImageView>(R.id.imgBrand1).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.imgBrand2).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.imgBrand3).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.imgBrand4).visibility = View.GONE

        itemView.findViewById<ProgressBar>(R.id.pgbBrand1).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.pgbBrand2).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.pgbBrand3).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.pgbBrand4).visibility = View.GONE

        // Chaque marque présente dans la liste (jusqu'à quatre) charge son image dans l'emplacement correspondant
        listImageBrand.getOrNull(0)?.let { brandApi ->
            setUpBrand(itemView.findViewById(R.id.pgbBrand1), itemView.findViewById(R.id.imgBrand1), brandApi.icon)
        }

        // Slots fill in list order: a list of two brands loads slots 1 and 2, while slots 3 and 4
        // stay hidden from the reset above.
        listImageBrand.getOrNull(1)?.let { brandApi ->
            setUpBrand(itemView.findViewById(R.id.pgbBrand2), itemView.findViewById(R.id.imgBrand2), brandApi.icon)
        }

        listImageBrand.getOrNull(2)?.let { brandApi ->
            setUpBrand(itemView.findViewById(R.id.pgbBrand3), itemView.findViewById(R.id.imgBrand3), brandApi.icon)
        }

        listImageBrand.getOrNull(3)?.let { brandApi ->
            setUpBrand(itemView.findViewById(R.id.pgbBrand4), itemView.findViewById(R.id.imgBrand4), brandApi.icon)
        }
    }
}
