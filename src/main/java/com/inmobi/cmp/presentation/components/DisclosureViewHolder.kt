/*
 * Holds one disclosure row. The constructor looks up the divider, five value views and five label
 * views once. bind fills the values from a DisclosureInfo, then applies colours and fonts from
 * ServiceLocator. Styling runs on every bind because RecyclerView reuses holders, and each setting
 * is skipped when the shared font or style value is null.
 */
package com.inmobi.cmp.presentation.components

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.cmp.R
import com.inmobi.cmp.di.ServiceLocator

class DisclosureViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val disclosureDivider = rootView.findViewById<View>(R.id.disclosure_divider)

    private val tvDisclosurePurposesLabel =
        rootView.findViewById<TextView>(R.id.tv_disclosure_purposes_label)
    private val tvDisclosureDomainLabel =
        rootView.findViewById<TextView>(R.id.tv_disclosure_domain_label)
    private val tvDisclosureMaxAgeLabel =
        rootView.findViewById<TextView>(R.id.tv_disclosure_max_age_label)
    private val tvDisclosureTypeLabel = rootView.findViewById<TextView>(R.id.tv_disclosure_type_label)
    private val tvDisclosureNameLabel = rootView.findViewById<TextView>(R.id.tv_disclosure_name_label)

    private val tvDisclosurePurposes = rootView.findViewById<TextView>(R.id.tv_disclosure_purposes)
    private val tvDisclosureDomain = rootView.findViewById<TextView>(R.id.tv_disclosure_domain)
    private val tvDisclosureMaxAge = rootView.findViewById<TextView>(R.id.tv_disclosure_max_age)
    private val tvDisclosureType = rootView.findViewById<TextView>(R.id.tv_disclosure_type)
    private val tvDisclosureName = rootView.findViewById<TextView>(R.id.tv_disclosure_name)

    /**
     * Only the five value views get text here; the label views keep whatever text the layout gave
     * them.
     */
    fun bind(disclosure: DisclosureInfo) {
        tvDisclosureName.text = disclosure.name
        tvDisclosureType.text = disclosure.type
        tvDisclosureMaxAge.text = disclosure.maxAge
        tvDisclosureDomain.text = disclosure.domain
        tvDisclosurePurposes.text = disclosure.purposes

        setUpStyles()
        setUpFonts()
    }

    private fun setUpFonts() {
        // The regular font goes on all five value views and four of the labels; only the purposes
        // label gets bold. If choiceFonts is null nothing changes, and a null bold or regular font
        // skips only its own group.
        ServiceLocator.choiceFonts?.let { fonts ->
            fonts.regular?.let {
                tvDisclosureName.typeface = it
                tvDisclosureNameLabel.typeface = it
                tvDisclosureType.typeface = it
                tvDisclosureTypeLabel.typeface = it
                tvDisclosureMaxAge.typeface = it
                tvDisclosureMaxAgeLabel.typeface = it
                tvDisclosureDomain.typeface = it
                tvDisclosureDomainLabel.typeface = it
                tvDisclosurePurposes.typeface = it
            }
            fonts.bold?.let {
                tvDisclosurePurposesLabel.typeface = it
            }
        }
    }

    private fun setUpStyles() {
        // bodyTextColor colours all ten text views, labels included, and dividerColor is used as
        // the divider's background. A null style sheet or a null colour leaves the layout's
        // colours in place.
        ServiceLocator.choiceStyleSheet?.let {
            it.bodyTextColor?.toInt()?.let { intValue ->
                tvDisclosureName.setTextColor(intValue)
                tvDisclosureNameLabel.setTextColor(intValue)
                tvDisclosureType.setTextColor(intValue)
                tvDisclosureTypeLabel.setTextColor(intValue)
                tvDisclosureMaxAge.setTextColor(intValue)
                tvDisclosureMaxAgeLabel.setTextColor(intValue)
                tvDisclosureDomain.setTextColor(intValue)
                tvDisclosureDomainLabel.setTextColor(intValue)
                tvDisclosurePurposes.setTextColor(intValue)
                tvDisclosurePurposesLabel.setTextColor(intValue)
            }
            it.dividerColor?.toInt()?.let { intValue ->
                disclosureDivider.setBackgroundColor(intValue)
            }
        }
    }
}
