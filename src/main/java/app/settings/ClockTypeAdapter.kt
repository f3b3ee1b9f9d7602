/*
 * Binds a list of clock styles to a ViewPager2 as swipeable pages, each showing an image and a
 * title. Constructing the adapter configures the pager, attaches itself as its adapter and
 * registers for page changes, so the caller needs no further wiring. When a page becomes selected,
 * the item at that position is passed to the optional selection listener. A page transformer
 * shrinks each page vertically the further it sits from the centre.
 */
package app.settings

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.model.ClockType
import dev.qt.hdl.calltimer.R
import kotlin.math.abs

class ClockTypeAdapter(view: ViewPager2) : ListAdapter<ClockType, RecyclerView.ViewHolder>(ClockTypeDiffCallback()) {
    private var itemClickListener: ((ClockType) -> Unit)? = null

    /**
     * Fires when a page becomes selected, not on taps, and reports the item at that position to
     * whichever listener is set at that moment.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            itemClickListener?.invoke(getItem(position))
        }
    }

    init {
        // Keeps three pages on each side of the current one laid out, so they exist and can be
        // transformed while off screen.
        view.offscreenPageLimit = 3
        view.setPageTransformer(createPageTransformer())
        view.adapter = this
        view.registerOnPageChangeCallback(pageChangeListener)
    }

    private fun createPageTransformer(): CompositePageTransformer {
        return CompositePageTransformer().apply {
            addTransformer(MarginPageTransformer(0))
            addTransformer { page, position -> scalePage(page, position) }
        }
    }

    private fun scalePage(page: View, f: Float) {
        // f is the page's offset from the centre. 0 gives 1.0, ±0.5 gives 0.925 and ±1 gives 0.85.
        // Beyond one page the scale keeps falling, so 2 gives 0.7. Only the height is scaled.
        val scale = (1 - abs(f)) * 0.15f + 0.85f
        page.scaleY = scale
    }

    fun getSelectionListener(): ((ClockType) -> Unit)? {
        return itemClickListener
    }

    fun setSelectionListener(listener: ((ClockType) -> Unit)?) {
        this.itemClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ClockTypeViewHolder instances.
        val item = getItem(position)
        (holder as ClockTypeViewHolder).bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_clock_type, parent, false)
        return ClockTypeViewHolder(view)
    }

    inner class ClockTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ClockType) {
            itemView.findViewById<ImageView>(R.id.ivClockType).setImageResource(item.photoRes)
            itemView.findViewById<TextView>(R.id.txtTitle).setText(item.titleRes)
        }
    }

    /**
     * Both checks use equality, so an item whose fields change is treated as removed and
     * reinserted, not updated in place.
     */
    class ClockTypeDiffCallback : DiffUtil.ItemCallback<ClockType>() {
        override fun areItemsTheSame(oldItem: ClockType, newItem: ClockType): Boolean {
            return oldItem == newItem
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: ClockType, newItem: ClockType): Boolean {
            return oldItem == newItem
        }
    }
}
