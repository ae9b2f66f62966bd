/*
 * Shows cards in a RecyclerView and passes each accepted click to the listener. The listener gets
 * the card and its image, background and title views, each paired with a transition name.
 * updateCards diffs the held list against the new one through CardDiffCallback and then copies the
 * new cards in. onBindViewHolder delegates to ViewHolder.bind, which sets up click throttling,
 * analytics, the placeholder color, image loading and title styling.
 */
package fr.synonia.nrj.adapters

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import fr.synonia.nrj.R
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.models.Card
import fr.synonia.nrj.utils.PicassoUtils

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.listitem_card.view.*

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils

class AllAboutNrjAdapter(val listener:(Card, Array<Pair<View,String>>)->Unit) : RecyclerView.Adapter<AllAboutNrjAdapter.ViewHolder>() {

    /**
     * Owned by the adapter: updateCards copies the elements into it instead of keeping the
     * caller's list.
     */
    private var cards = ArrayList<Card>()

    override fun getItemCount() = cards.size

    fun updateCards(cards:ArrayList<Card>){
        // The second argument lets DiffUtil report moves; CardDiffCallback matches items by title
        // and compares their contents by equality.
        DiffUtil.calculateDiff(CardDiffCallback(this.cards,cards),true).dispatchUpdatesTo(this)
        this.cards.clear()
        this.cards.addAll(cards)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(cards[position],listener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_card,parent,false))

    class ViewHolder(itemV: View) : RecyclerView.ViewHolder(itemV) {

        // Captured once from the inflated layout, so a recycled holder can restore the title color
        // after a card has set its own.
        private val defaultTitleColors = itemV.title.textColors

        fun bind( item:Card, listener:(Card,Array<Pair<View,String>>)->Unit) = with(itemView) {

            // Local to this bind and captured by the click listener, so each rebind starts the
            // throttle again from zero.
            var lastClickTimeStamp = 0L
            val sharedView : ArrayList<Pair<View,String>> = arrayListOf()
            // Transition names come only from the action's name, so an action named LIVE yields
            // LIVEimage, LIVEcard and LIVEtitle.
            ViewCompat.setTransitionName(cardPic,item.action.name+"image")
            sharedView.add(Pair.create(cardPic,item.action.name+"image"))
            ViewCompat.setTransitionName(cardBackground,item.action.name+"card")
            sharedView.add(Pair.create(cardBackground,item.action.name+"card"))
            ViewCompat.setTransitionName(title,item.action.name+"title")
            sharedView.add(Pair.create(title,item.action.name+"title"))

            // Ignore clicks that come less than two seconds after the previous one
            setOnClickListener {
                if((SystemClock.elapsedRealtime() - lastClickTimeStamp) > 2000){
                    lastClickTimeStamp = SystemClock.elapsedRealtime()
                    listener.invoke(item,sharedView.toTypedArray())
                    // The analytics click is sent only when the listener actually fired, and it is
                    // labelled with the card title.
                    Tag.create()
                            .setLevel2(R.integer.NRJLevelHome)
                            .setChapter(R.string.NRJChapterCards)
                            .sendClick(item.title)
                }
            }


            if(item.live){
                liveState.visibility = View.VISIBLE
            }else if(!item.live){
                liveState.visibility = View.GONE
            }

            // Background shown behind the picture while it loads or when there is no picture;
            // PODCASTS and PODCASTDETAIL share one color.
            val placeholderColor = when(item.action){
                Card.Action.PODCASTS,
                Card.Action.PODCASTDETAIL-> R.color.podcast_placeholder

                Card.Action.SUGGESTIONS -> R.color.suggestion_placeholder
                Card.Action.FAVORITES->R.color.favoris_placeholder
                Card.Action.LIVE->R.color.live_placeholder
                Card.Action.VIDEOS->R.color.video_placeholder
                else->R.color.all_radios_placeholder
            }
            cardPic.setBackgroundColor(ContextCompat.getColor(context, placeholderColor))

            val imageUrl = item.imageUrl
            if(!TextUtils.isEmpty(imageUrl)){
                // Corner radius is 3 dp converted to pixels: at density 2.0 this gives 6.
                PicassoUtils.with(context).load(imageUrl).fit().centerCrop()
                        .transform(RoundedCornersTransformation((3 * context.resources.displayMetrics.density).toInt(), 0,RoundedCornersTransformation.CornerType.ALL))
                        .into(cardPic)
            }else{
                // Cancelling matters for recycled holders: a load started for a previous card
                // could otherwise still land in this view.
                PicassoUtils.with(context).cancelRequest(cardPic)
                cardPic.setImageDrawable(null)
            }
            if(item.color!=null){
                // The stored color has no leading hash, so FF0000 becomes #FF0000; if parsing
                // fails, the title keeps whatever color it already had.
                try{title.setTextColor(Color.parseColor("#" + item.color))}catch (e:Exception){
                    e.printStackTrace()
                }
            }else{
                title.setTextColor(defaultTitleColors)
            }
            title.setTypeface(title.typeface, Typeface.BOLD)
            title.text = item.title
        }
    }
}
