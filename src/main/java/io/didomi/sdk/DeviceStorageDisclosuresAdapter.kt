/*
 * Lists device storage disclosures in a RecyclerView. The count, the items and the descriptions
 * are all read from the view model each time a row binds. Tapping a row stores its index in the
 * model as the selection and then calls the listener's onItemSelected, which takes no arguments.
 * Row ids come from item hash codes, and each row's arrow indicator is tinted with the model's
 * theme color.
 */
package io.didomi.sdk

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel

/**
 * Adapter that handles the list of [DeviceStorageDisclosure]s.
 */
internal class DeviceStorageDisclosuresAdapter(
    private val model: DeviceStorageDisclosuresViewModel,
    private val listener: DeviceStorageDisclosuresAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stable ids let RecyclerView match old and new rows across full data changes; the ids come
     * from getItemId.
     */
    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return model.getDisclosuresCount()
    }

    /**
     * Equal items get the same id; a position with no item gets -1, which matches
     * RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int): Long {
        // Use the hash code of the item as its identifier
        return model.getItemAtPosition(position)?.hashCode()?.toLong() ?: -1L
    }

    /**
     * The arrow drawable is loaded and tinted again on every bind, after the text has been filled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).run {
            bind(position, model)
            itemView.findViewById<ImageView>(R.id.disclosure_item_detail_indicator)
                .setImageDrawable(setThemeButtonColor(R.drawable.ic_right, model.themeColor))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_device_storage_disclosure, parent, false)
        return ViewHolder(view)
    }

    interface DeviceStorageDisclosuresAdapterListener {
        fun onItemSelected()
    }

    /**
     * Declared inner so the click handler can reach the adapter's listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.disclosure_item_title)
        private val descriptionView: TextView = itemView.findViewById(R.id.disclosure_item_description)
        private val detailIndicator: ImageView = itemView.findViewById(R.id.disclosure_item_detail_indicator)

        fun bind(position: Int, model: DeviceStorageDisclosuresViewModel) {
            val item = model.getItemAtPosition(position)
            // A missing item clears the title, hides the description and drops the click handler,
            // so a recycled row keeps no stale content or action.
            if (item == null) {
                titleView.text = null
                descriptionView.visibility = View.GONE
                itemView.setOnClickListener(null)
                return
            }

            titleView.text = item.identifier

            // Show the description if available
            descriptionView.run {
                val description = model.getDisclosureDescription(item)
                // Both null and empty descriptions hide the view rather than leaving a blank line.
                if (description.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    text = description
                    visibility = View.VISIBLE
                }
            }

            // The model gets the selection before the listener is told, so the listener can read
            // it back from the model.
            itemView.setOnClickListener {
                model.setSelectedIndex(position)
                listener.onItemSelected()
            }
        }

        /**
         * Returns null if the drawable cannot be loaded. On API 29 and up it uses
         * BlendModeColorFilter, and below that it uses the older PorterDuff call. SRC_IN keeps the
         * icon's shape and replaces its color.
         */
        fun setThemeButtonColor(@DrawableRes drawableResId: Int, color: Int): Drawable? {
            return ContextCompat.getDrawable(detailIndicator.context, drawableResId)?.also {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    it.colorFilter =
                        BlendModeColorFilter(color, BlendMode.SRC_IN)
                } else {
                    @Suppress("DEPRECATION")
                    it.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        }

    }

}
