/*
 * Shows a drop-down of podcast dates, marks the selected one in bold and reports taps to the
 * listener by position. setData replaces the list and redraws every row.
 */
package fr.synonia.nrj.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fr.synonia.nrj.R
import fr.synonia.nrj.models.PodcastDate

import kotlinx.android.synthetic.main.podcast_menu_dates_item.view.*

class PodcastDropDownDatesMenuAdapter(private var dates:ArrayList<PodcastDate>, val listener:(Int)->Unit) : RecyclerView.Adapter<PodcastDropDownDatesMenuAdapter.ViewHolder>() {

    override fun getItemCount() = dates.size

    fun setData(updates:ArrayList<PodcastDate>){
        this.dates = updates
        // A full refresh with no diffing, so every row rebinds and picks up a changed selected
        // flag.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(dates[position],position,listener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.podcast_menu_dates_item,parent,
            false))

    class ViewHolder(itemV: View) : RecyclerView.ViewHolder(itemV) {
        val weekName = itemV.findViewById<TextView>(R.id.week_name)

        fun bind( item: PodcastDate, position: Int, listener:(Int)->Unit) = with(itemView){
            // The listener receives the position captured at bind time, not the date itself.
            itemView.setOnClickListener {
                listener.invoke(position)
            }
            weekName.text = item.title
            // The selected row gets bold, fully opaque text and the other rows get normal text at
            // 0.9 alpha. Passing null as the typeface keeps the default family.
            if(item.selected){
                week_name.setTypeface(null, Typeface.BOLD)
                week_name.alpha = 1f
            }else{
                week_name.alpha = 0.9f
                week_name.setTypeface(null, Typeface.NORMAL)
            }
        }
    }
}
