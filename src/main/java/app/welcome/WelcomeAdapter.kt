/*
 * Shows the welcome menu items as swipeable pages and reports the item under the current scroll
 * position. The constructor installs this adapter on the given ViewPager2 and registers a page
 * listener, so creating it is all the wiring needed. Items come in through ListAdapter.submitList
 * and are diffed on a background thread by WelcomeDiffCallback. Each page is a WelcomeViewHolder
 * that copies the item's title, content and icon resources into its views.
 */
package app.welcome

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import dev.qt.hdl.calltimer.R
import app.view.MenuItem as WelcomeItem

class WelcomeAdapter(view: ViewPager2) :
    ListAdapter<WelcomeItem, RecyclerView.ViewHolder>(WelcomeDiffCallback()) {

    /**
     * Called with the item at the scroll listener's position, many times during one swipe; null
     * means nobody listens.
     */
    var callback: ((WelcomeItem) -> Unit)? = null

    init {
        // Keeps up to two pages on each side of the current one created and bound.
        view.offscreenPageLimit = 2
        view.adapter = this
        view.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // position is the leftmost visible page, so when swiping from page 0 to page 1
                // this reports item 0 until the scroll settles on 1.
                callback?.invoke(getItem(position))
            }
        })
    }

    /**
     * Every holder comes from onCreateViewHolder, so the cast to WelcomeViewHolder cannot fail.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as WelcomeViewHolder).bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return WelcomeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_welcome, parent, false)
        )
    }

    /**
     * Both checks use equals, so an item whose contents changed counts as a different item and is
     * removed and reinserted, not rebound in place.
     */
    class WelcomeDiffCallback : DiffUtil.ItemCallback<WelcomeItem>() {
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: WelcomeItem, newItem: WelcomeItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: WelcomeItem, newItem: WelcomeItem): Boolean {
            return oldItem == newItem
        }
    }

    inner class WelcomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up again on every bind.
         */
        fun bind(item: WelcomeItem) {
            itemView.findViewById<TextView>(R.id.txtTitle).setText(item.titleRes)
            itemView.findViewById<TextView>(R.id.txtContent).setText(item.contentRes)
            itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(item.iconRes)
        }

    }
}
