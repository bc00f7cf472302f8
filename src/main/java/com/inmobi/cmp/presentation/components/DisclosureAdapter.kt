/*
 * Shows a fixed list of DisclosureInfo rows, inflating list_item_disclosure for each holder and
 * leaving text and styling to DisclosureViewHolder.bind; the default empty list gives zero rows.
 */
package com.inmobi.cmp.presentation.components

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.R

class DisclosureAdapter(private val disclosures: List<DisclosureInfo> = emptyList()) :
    RecyclerView.Adapter<DisclosureViewHolder>() {

    override fun getItemCount(): Int {
        return disclosures.size
    }

    override fun onBindViewHolder(holder: DisclosureViewHolder, position: Int) {
        val item = disclosures[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisclosureViewHolder {
        val rootView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_item_disclosure, parent, false)
        return DisclosureViewHolder(rootView)
    }
}
