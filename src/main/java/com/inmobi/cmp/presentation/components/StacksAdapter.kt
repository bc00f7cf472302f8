/*
 * Shows stacks as rows with a name, a state text and an info icon, and reports taps on the icon to
 * a listener. The adapter gives each holder the listener, color and font when it creates it, then
 * binds rows from its current item list. updateStacksItems swaps that list and redraws every row.
 * An icon tap goes through handleMoreInfoClick and notifyMoreInfo to the listener the holder
 * keeps, carrying the item bound at that moment.
 */
package com.inmobi.cmp.presentation.components

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.inmobi.cmp.R
import com.inmobi.cmp.data.model.StackInfo

class StacksAdapter(
    private var items: List<StackInfo>,
    private var listener: OnStacksAdapterListener,
    @ColorInt private var textColor: Int? = null,
    private var regularFont: Typeface? = null
) : RecyclerView.Adapter<StacksAdapter.StackInfoViewHolder>() {

    /**
     * The owner implements this to learn which stack's info icon was tapped.
     */
    interface OnStacksAdapterListener {
        fun onMoreInfoClick(item: StackInfo)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The whole list is replaced; notifyDataSetChanged makes RecyclerView re-query getItemCount
     * and rebind all rows, with no per-item diff or change animations.
     */
    fun updateStacksItems(items: List<StackInfo>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: StackInfoViewHolder, position: Int) {
        holder.bind(items.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StackInfoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val listItem: View = inflater.inflate(R.layout.list_item_stack, parent, false)
        // The color and font are copied into the holder here, so each bind reuses these values.
        return StackInfoViewHolder(listItem, listener, textColor, regularFont)
    }

    class StackInfoViewHolder(
        rootView: View,
        private val listener: OnStacksAdapterListener,
        @ColorInt private var textColor: Int? = null,
        private var regularFont: Typeface? = null
    ) :
        RecyclerView.ViewHolder(rootView) {
        private val ivStackMoreInfo: ImageView = rootView.findViewById(R.id.iv_stack_more_info)
        private var tvStackSelectedState: TextView =
            rootView.findViewById(R.id.tv_stack_selected_state)
        private val tvStackName: TextView = rootView.findViewById(R.id.tv_stack_name)

        fun bind(item: StackInfo) {
            tvStackName.text = item.label
            tvStackSelectedState.text = item.state
            // A null color leaves both texts with the layout's color; otherwise the name and state
            // share one color.
            textColor?.let {
                tvStackName.setTextColor(it)
                tvStackSelectedState.setTextColor(it)
            }
            regularFont?.let {
                tvStackName.typeface = it
                tvStackSelectedState.typeface = it
            }
            // The listener is set again on each bind, so a recycled row reports its current item,
            // not the one it showed before; it is the tapped icon view.
            ivStackMoreInfo.setOnClickListener { handleMoreInfoClick(this, item, it) }
        }

        companion object {
            fun handleMoreInfoClick(
                holder: StackInfoViewHolder,
                item: StackInfo,
                view: View
            ) {
                notifyMoreInfo(holder, item, view)
            }

            private fun notifyMoreInfo(
                holder: StackInfoViewHolder,
                item: StackInfo,
                view: View
            ) {
                // The companion can read the holder's private listener because it sits inside the
                // holder class.
                holder.listener.onMoreInfoClick(item)
            }
        }
    }
}
