/*
 * Shows publisher-supplied links as a list of text rows and opens a tapped row's address with a
 * view intent. The adapter passes each row its item, the shared context and the optional text
 * color at bind time, while the optional font is given to each holder when it is created. A tap on
 * a row goes from the holder's click listener to openLink and then to startViewIntent, which
 * builds and starts the intent.
 */
package com.inmobi.cmp.presentation.components

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.inmobi.cmp.R
import com.inmobi.cmp.data.model.PublisherCustomLink

/**
 * The item list is fixed for the adapter's life, since nothing here replaces it; a null color or
 * font keeps the layout's own styling.
 */
class PublisherCustomLinksAdapter(
    private val items: List<PublisherCustomLink>,
    private val context: Context,
    @ColorInt private val textColor: Int?,
    private val regularFont: Typeface?
) :
    RecyclerView.Adapter<PublisherCustomLinksAdapter.PublisherCustomLinkViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PublisherCustomLinkViewHolder, position: Int) {
        holder.bind(context, items.get(position), textColor)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PublisherCustomLinkViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val listItem: View = inflater.inflate(R.layout.list_publisher_link, parent, false)
        return PublisherCustomLinkViewHolder(listItem, regularFont)
    }


    class PublisherCustomLinkViewHolder(
        rootView: View,
        private val regularFont: Typeface?
    ) : RecyclerView.ViewHolder(rootView) {
        private val tvPublisherLinkName: TextView = rootView.findViewById(R.id.tv_publisher_link_name)

        fun bind(
            context: Context,
            item: PublisherCustomLink,
            @ColorInt textColor: Int?,
        ) {
            tvPublisherLinkName.text = item.label
            textColor?.let { tvPublisherLinkName.setTextColor(it) }
            regularFont?.let { tvPublisherLinkName.typeface = it }

            // Only links with a target are clickable
            if (item.link.isNotEmpty()) {
                itemView.setOnClickListener { v ->
                    openLink(context, item, v)
                }
            } else {
                // Holders are recycled, so a row that earlier showed a link must drop its old
                // listener, or tapping an empty-link row would open the previous item's address.
                itemView.setOnClickListener(null)
                // setOnClickListener marks the view clickable even when given null, so
                // clickability has to be turned off after it.
                itemView.isClickable = false
            }
        }

        companion object {
            fun openLink(
                context: Context,
                item: PublisherCustomLink,
                view: View
            ) {
                startViewIntent(context, item, view)
            }

            private fun startViewIntent(
                context: Context,
                item: PublisherCustomLink,
                view: View
            ) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The link string is parsed as given; Uri.parse does not check that it forms a
                // valid address.
                intent.data = Uri.parse(item.link)
                context.startActivity(intent)
            }
        }
    }
}
