/*
 * Builds a consent options screen. It fills its labels, buttons and three lists with texts,
 * purposes, special purposes and features, stacks and custom links, all read from
 * OptionsViewModel. The view models come from the hosting activity's ViewModelStore in onCreate,
 * and every later step reads them, so onCreate must run before onViewCreated. Switch flips go back
 * to the view model through onChangeStateNotify. Item clicks open LegalDetailDialog or
 * StacksFragment on the activity's fragment manager. The two main buttons observe LiveData
 * returned by the view model and close the bottom sheet and the activity when it emits. styles,
 * fonts and the toolbar views are inherited, not declared here.
 */
package com.inmobi.cmp.presentation.options

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.inmobi.cmp.R
import com.inmobi.cmp.core.model.gvl.LegalContent
import com.inmobi.cmp.core.util.capitalized
import com.inmobi.cmp.data.model.StackInfo
import com.inmobi.cmp.presentation.components.BaseFragment
import com.inmobi.cmp.presentation.components.LegalDetailDialog
import com.inmobi.cmp.presentation.components.PublisherCustomLinksAdapter
import com.inmobi.cmp.presentation.components.StacksAdapter
import com.inmobi.cmp.presentation.components.switchlist.SwitchAdapter
import com.inmobi.cmp.presentation.components.switchlist.SwitchItemData
import com.inmobi.cmp.presentation.leginterest.LegInterestFragment
import com.inmobi.cmp.presentation.partners.PartnersFragment
import com.inmobi.cmp.presentation.privacy.PrivacyBottomSheet
import com.inmobi.cmp.presentation.privacy.PrivacyViewModel
import com.inmobi.cmp.presentation.privacy.PrivacyViewModelFactory
import com.inmobi.cmp.presentation.stacks.StacksFragment

/**
 * Implements both adapter listener interfaces, so the SwitchAdapter and StacksAdapter instances
 * created below call back into this fragment for clicks and toggles.
 */
internal class OptionsFragment : BaseFragment(), SwitchAdapter.OnSwitchAdapterListener, StacksAdapter.OnStacksAdapterListener {

    /**
     * Assigned only inside onCreate's activity?.let block; every later method dereferences it.
     */
    private lateinit var viewModel: OptionsViewModel

    private lateinit var privacyViewModel: PrivacyViewModel

    private var privacyPolicyDivider: View? = null

    /**
     * Kept as a field, not only set on the RecyclerView, so the refreshScreen observer can push a
     * new stack list into the same adapter.
     */
    private lateinit var stacksAdapter: StacksAdapter

    private var rvPrivacyPolicy: RecyclerView? = null

    private var rvSpecialFeaturesList: RecyclerView? = null

    private var rvPurposesList: RecyclerView? = null

    private var rvStacksList: RecyclerView? = null

    private var sectionLegitimateInt: LinearLayout? = null

    private var sectionPartners: LinearLayout? = null

    private var tvSpecialPurposesAndFeaturesLabel: TextView? = null

    private var optionsContainer: ConstraintLayout? = null

    private var tvPurposesLabel: TextView? = null

    private var tvLegInterestsLabel: TextView? = null

    private var tvPartnersLabel: TextView? = null

    private var tvOptionsDescription: TextView? = null

    private var btnAgreeToAll: Button? = null

    private var btnSaveAndExit: Button? = null

    private var tvPartnersOptions: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoping to the activity's store means other fragments of the same activity asking for
        // these classes get the same instances.
        activity?.let {
            viewModel = ViewModelProvider(
                it.viewModelStore, OptionsViewModelFactory()
            ).get(OptionsViewModel::class.java)

            privacyViewModel = ViewModelProvider(
                it.viewModelStore, PrivacyViewModelFactory()
            ).get(PrivacyViewModel::class.java)

            // Observed with the fragment as lifecycle owner. LiveData only delivers once the owner
            // is at least started, which comes after onViewCreated has created stacksAdapter. Each
            // emission re-reads the whole stack list rather than using the emitted value.
            viewModel.refreshScreen.observe(this) {
                stacksAdapter.updateStacksItems(viewModel.getStackInfoList())
            }
        }
    }

    /**
     * attachToRoot is false because the fragment machinery attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_options, container, false)

    /**
     * Caches the views once per created view. Every field is nullable and later used with ?., so
     * an id absent from the layout leaves its field null and that view is skipped.
     */
    private fun initViews(view: View) {
        privacyPolicyDivider = view.findViewById(R.id.privacy_policy_divider)
        rvPrivacyPolicy = view.findViewById(R.id.rv_privacy_policy)
        rvSpecialFeaturesList = view.findViewById(R.id.rv_special_features_list)
        rvPurposesList = view.findViewById(R.id.rv_purposes_list)
        rvStacksList = view.findViewById(R.id.rv_stacks_list)
        optionsContainer = view.findViewById(R.id.options_container)
        sectionLegitimateInt = view.findViewById(R.id.section_legitimate_int)
        sectionPartners = view.findViewById(R.id.section_partners)
        btnAgreeToAll = view.findViewById(R.id.btn_agree_to_all)
        btnSaveAndExit = view.findViewById(R.id.btn_save_and_exit)
        tvPartnersOptions = view.findViewById(R.id.tv_partners_options)
        tvSpecialPurposesAndFeaturesLabel = view.findViewById(R.id.tv_special_purposes_and_features_label)
        tvPurposesLabel = view.findViewById(R.id.tv_purposes_label)
        tvLegInterestsLabel = view.findViewById(R.id.tv_leg_interests_label)
        tvPartnersLabel = view.findViewById(R.id.tv_partners_label)
        tvOptionsDescription = view.findViewById(R.id.tv_options_description)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        viewModel.trackNavigation()

        // Converted to a string because it is spliced into the body text below.
        val partnersCount = viewModel.getTotalVendors().toString()
        val optionsDescription = viewModel.getOptionsScreenTexts().bodyText
        // The backslash keeps Kotlin from treating ${partners} as a template, so the literal
        // placeholder is replaced, ignoring case. Example: body "Our 120 partners" comes from "Our
        // ${partners} partners" when getTotalVendors returns 120.
        tvOptionsDescription?.text = optionsDescription.replace("\${partners}", partnersCount, true)
        tvPartnersLabel?.text = viewModel.getOptionsScreenTexts().consentLabel.capitalized()
        tvLegInterestsLabel?.text = viewModel.getOptionsScreenTexts().legitimateInterestLink.capitalized()
        tvPurposesLabel?.text = viewModel.getOptionsScreenTexts().purposesLabel
        tvSpecialPurposesAndFeaturesLabel?.text = viewModel.getOptionsScreenTexts().specialPurposesAndFeaturesLabel
        tvPartnersOptions?.text = viewModel.getOptionsScreenTexts().otherPreferencesText

        toolbarTitle?.text = viewModel.getOptionsScreenTexts().titleText
        // The toolbar icon acts as the back button: it dismisses this fragment, and its content
        // description is set for accessibility.
        toolbarIcon?.run {
            setOnClickListener { dismiss() }
            contentDescription = viewModel.getOptionsScreenTexts().backLabel
        }

        // The stacks adapter is built first among the setup steps. The fonts and styles steps run
        // last, after the views they restyle have been populated.
        setUpStacksRecyclerView()
        setUpPurposesRecyclerView()
        setUpSpecialPurposesAndFeaturesRecyclerView()
        setUpPrivacyPolicyRecyclerView()
        setUpButtons()
        setSectionsVisibility()
        setUpStyles()
        setUpFonts()
    }

    /**
     * Only the two label TextViews get the visibility computed from their lists; the RecyclerViews
     * themselves are not shown or hidden here.
     */
    private fun setSectionsVisibility() {
        tvPurposesLabel?.visibility =
            viewModel.setSectionVisibility(viewModel.getPurposesAndSpecialFeaturesList())
        tvSpecialPurposesAndFeaturesLabel?.visibility =
            viewModel.setSectionVisibility(viewModel.getSpecialPurposesAndFeatures())
    }

    private fun setUpButtons() {
        btnAgreeToAll?.run {
            text = viewModel.getOptionsScreenTexts().agreeToAllButtonText
            setOnClickListener {
                // Each click calls agreeToAllButtonClick again and observes the LiveData it
                // returns; any emission closes the whole consent flow.
                viewModel.agreeToAllButtonClick().observe(this@OptionsFragment) { closeCmp() }
            }
        }

        btnSaveAndExit?.run {
            text = viewModel.getOptionsScreenTexts().saveAndExitButtonText
            setOnClickListener {
                viewModel.saveAndExitButtonClick().observe(this@OptionsFragment) { closeCmp() }
            }
        }

        // The fragment is added by tag with no container id, so it is not placed inside this
        // screen's layout.
        sectionPartners?.setOnClickListener {
            activity?.supportFragmentManager?.run {
                beginTransaction().add(PartnersFragment(), PartnersFragment.TAG).commit()
            }
        }

        sectionLegitimateInt?.setOnClickListener {
            activity?.supportFragmentManager?.run {
                beginTransaction().add(LegInterestFragment(), LegInterestFragment.TAG).commit()
            }
        }
    }

    /**
     * The safe cast yields null when no fragment has PrivacyBottomSheet.TAG or it is not a
     * BottomSheetDialogFragment; in that case only the activity is finished.
     */
    private fun closeCmp() {
        (activity?.supportFragmentManager?.findFragmentByTag(PrivacyBottomSheet.TAG) as? BottomSheetDialogFragment)?.dismiss()
        activity?.finish()
    }

    private fun setUpPrivacyPolicyRecyclerView() {
        rvPrivacyPolicy?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = PublisherCustomLinksAdapter(
                viewModel.getInitScreenCustomLinks(),
                context,
                styles?.bodyTextColor,
                regularFont
            )
        }
        // The divider above the links list is visible only when there is at least one custom link;
        // with an empty list it is GONE.
        privacyPolicyDivider?.visibility = if (viewModel.getInitScreenCustomLinks().isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Uses the same list that setSectionsVisibility checks for the purposes label, so label and
     * list agree.
     */
    private fun setUpPurposesRecyclerView() {
        rvPurposesList?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = SwitchAdapter(
                viewModel.getPurposesAndSpecialFeaturesList(),
                this@OptionsFragment,
                bodyColor = styles?.bodyTextColor,
                toggleActiveColor = styles?.toggleActiveColor,
                toggleInactiveColor = styles?.toggleInactiveColor,
                regularFont = regularFont
            )
        }
    }

    private fun setUpSpecialPurposesAndFeaturesRecyclerView() {
        rvSpecialFeaturesList?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = SwitchAdapter(
                viewModel.getSpecialPurposesAndFeatures(),
                this@OptionsFragment,
                bodyColor = styles?.bodyTextColor,
                toggleActiveColor = styles?.toggleActiveColor,
                toggleInactiveColor = styles?.toggleInactiveColor,
                regularFont = regularFont
            )
        }
    }

    /**
     * Uses the current stack list; later changes arrive through refreshScreen and
     * updateStacksItems.
     */
    private fun setUpStacksRecyclerView() {
        stacksAdapter = StacksAdapter(
            viewModel.getStackInfoList(),
            this@OptionsFragment,
            styles?.bodyTextColor,
            regularFont
        )
        rvStacksList?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = stacksAdapter
        }
    }

    /**
     * Only items whose value is LegalContent open a detail dialog; any other value is ignored. The
     * title, description, illustrations, id and itemType of the tapped item are passed in, along
     * with two screen labels.
     */
    override fun onItemClick(item: SwitchItemData) {
        activity?.let { nonNullActivity ->
            (item.value as? LegalContent)?.let {
                nonNullActivity.supportFragmentManager.run {
                    // The tag lookup keeps a second tap from stacking another detail dialog while
                    // one is already added.
                    if (findFragmentByTag(LegalDetailDialog.TAG) == null) {
                        beginTransaction().add(
                            LegalDetailDialog.newInstance(
                                it.name,
                                it.description,
                                it.illustrations,
                                viewModel.getOptionsScreenTexts().legalDescriptionTextLabel,
                                viewModel.getOptionsScreenTexts().closeLabel,
                                it.id,
                                item.itemType,
                            ),
                            LegalDetailDialog.TAG
                        ).commit()
                    }
                }
            }
        }
    }

    /**
     * Opens the details of one stack by its id; the tag check allows only one StacksFragment at a
     * time.
     */
    override fun onMoreInfoClick(item: StackInfo) {
        activity?.let { nonNullActivity ->
            nonNullActivity.supportFragmentManager.run {
                if (findFragmentByTag(StacksFragment.TAG) == null) {
                    val stacksFragment = StacksFragment.newInstance(item.id)
                    beginTransaction().add(stacksFragment, StacksFragment.TAG).commit()
                }
            }
        }
    }

    /**
     * Each colour is converted with toInt() before use. A null colour, or null styles, leaves the
     * layout's own colour in place.
     */
    private fun setUpStyles() {
        styles?.run {
            globalBackgroundColor?.let {
                optionsContainer?.setBackgroundColor(it.toInt())
            }
            bodyTextColor?.let { color ->
                tvPurposesLabel?.setTextColor(color.toInt())
                tvSpecialPurposesAndFeaturesLabel?.setTextColor(color.toInt())
                tvPartnersOptions?.setTextColor(color.toInt())
                tvPartnersLabel?.setTextColor(color.toInt())
                tvLegInterestsLabel?.setTextColor(color.toInt())
                tvOptionsDescription?.setTextColor(color.toInt())
            }
            dividerColor?.let {
                // The description gets an outline: a 4 px stroke in the divider colour with 2 px
                // rounded corners, replacing any layout background.
                tvOptionsDescription?.background = GradientDrawable().apply {
                    cornerRadius = 2f
                    setStroke(4, it.toInt())
                }
            }
            buttonTextColor?.let {
                btnAgreeToAll?.setTextColor(it.toInt())
                btnSaveAndExit?.setTextColor(it.toInt())
            }
            buttonBackgroundColor?.let {
                // A tint list keeps the button's background shape and only recolours it.
                btnAgreeToAll?.backgroundTintList = ColorStateList.valueOf(it.toInt())
                btnSaveAndExit?.backgroundTintList = ColorStateList.valueOf(it.toInt())
            }
        }
    }

    /**
     * Section headings get the bold font, while body text and buttons get the regular one; a null
     * font keeps the layout default.
     */
    private fun setUpFonts() {
        boldFont?.let { font ->
            tvPurposesLabel?.typeface = font
            tvSpecialPurposesAndFeaturesLabel?.typeface = font
            tvPartnersOptions?.typeface = font
        }
        regularFont?.let { font ->
            tvOptionsDescription?.typeface = font
            tvPartnersLabel?.typeface = font
            tvLegInterestsLabel?.typeface = font
            btnAgreeToAll?.typeface = font
            btnSaveAndExit?.typeface = font
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) item triggers the activity's back handling; the super result is still
        // returned for every item.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Every switch flip is forwarded at once so the view model's consent model follows the
     * toggles.
     */
    override fun onChangeStateNotify(item: SwitchItemData) {
        viewModel.updateTCModel(item)
    }

    companion object {
        /**
         * The fully qualified class name serves as the fragment tag for adding and finding this
         * fragment.
         */
        val TAG: String = OptionsFragment::class.java.name
    }
}
