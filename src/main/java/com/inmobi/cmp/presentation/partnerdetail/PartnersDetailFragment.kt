package com.inmobi.cmp.presentation.partnerdetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.R
import com.inmobi.cmp.core.model.tracking.UI
import com.inmobi.cmp.core.model.tracking.UIInteractions
import com.inmobi.cmp.presentation.components.BaseFragment
import com.inmobi.cmp.presentation.parnersdisclosure.PartnersDisclosureArgs
import com.inmobi.cmp.presentation.parnersdisclosure.PartnersDisclosuresFragment

class PartnersDetailFragment : BaseFragment() {

    private lateinit var args: PartnersDetailDialogArgs
    private lateinit var viewModel: PartnersDetailViewModel

    // region Views variables
    private var toolbarBackButton: ImageView? = null
    private var tvDescription: TextView? = null
    private var tvPurposes: TextView? = null
    private var tvPurposesLabel: TextView? = null
    private var tvLegitimateInterests: TextView? = null
    private var tvLegitimateInterestsLabel: TextView? = null
    private var tvSpecialPurposes: TextView? = null
    private var tvSpecialPurposesLabel: TextView? = null
    private var tvFeatures: TextView? = null
    private var tvFeaturesLabel: TextView? = null
    private var tvSpecialFeatures: TextView? = null
    private var tvSpecialFeaturesLabel: TextView? = null
    private var tvPrivacyPolicyLink: TextView? = null
    private var tvCookieMaxAge: TextView? = null
    private var tvUsesNonCookieAccess: TextView? = null


    private var tvDataDeclarationsLabel: TextView? = null

    private var tvDataDeclarations: TextView? = null

    private var tvDisclosures: TextView? = null
    // endregion

    /**
     * Populates the UI with vendor details and sets up the privacy policy link.
     *
     * This method is called after the view has been created and initialized to add content into
     * the various fields of the UI.
     */
    private fun fillSections() {
        val viewArgs = args

        toolbarTitle?.text = viewArgs.name

        viewArgs.description?.let {
            // The literal string "null" is treated like a missing description, so a value
            // serialized from null never reaches the screen.
            if (it != "null") {
                tvDescription?.text = it
                tvDescription?.visibility = View.VISIBLE
            }
        }

        // Cookie max age section
        tvCookieMaxAge?.text = context?.getString(
            R.string.subtitle_format,
            viewModel.partnersDetailLabels.cookieMaxAgeLabel,
            viewArgs.cookieMaxAge
        )
        tvUsesNonCookieAccess?.text = context?.getString(
            R.string.subtitle_format,
            viewModel.partnersDetailLabels.cookieAccessLabel,
            viewArgs.usesNonCookieAccess
        )

        // Disclosures section
        tvDisclosures?.text = viewModel.partnersDetailLabels.disclosureLabel
        // The disclosures link is shown only when a URL exists, matching the check repeated in its
        // click listener.
        tvDisclosures?.visibility = if (viewArgs.disclosuresUrl.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        setUpTextSection(
            tvPurposesLabel,
            tvPurposes,
            viewModel.partnersDetailLabels.purposesLabel,
            viewArgs.purposes
        )
        setUpTextSection(
            tvLegitimateInterestsLabel,
            tvLegitimateInterests,
            viewModel.partnersDetailLabels.legitimateIntLabel,
            viewArgs.legitimateInterests
        )
        setUpTextSection(
            tvSpecialPurposesLabel,
            tvSpecialPurposes,
            viewModel.partnersDetailLabels.specialPurposesLabel,
            viewArgs.specialPurposes
        )
        setUpTextSection(
            tvFeaturesLabel,
            tvFeatures,
            viewModel.partnersDetailLabels.featuresLabel,
            viewArgs.features
        )
        setUpTextSection(
            tvSpecialFeaturesLabel,
            tvSpecialFeatures,
            viewModel.partnersDetailLabels.specialFeaturesLabel,
            viewArgs.specialFeatures
        )
        setUpTextSection(
            tvDataDeclarationsLabel,
            tvDataDeclarations,
            viewModel.partnersDetailLabels.dataDeclarationsLabel,
            viewArgs.dataDeclarations
        )

        setUpPrivacyPolicyLink(
            viewModel.partnersDetailLabels.privacyPolicyLabel,
            viewArgs.privacyPolicy
        )
    }

    private fun goToDisclosureScreen() {
        // The transaction goes to the activity's fragment manager, not the child one, so the
        // disclosure screen lives beside this one rather than inside it.
        activity?.let { activity ->
            if (activity.supportFragmentManager.findFragmentByTag(PartnersDisclosuresFragment.TAG) == null) {
                activity.supportFragmentManager
                    .beginTransaction()
                    .add(
                        PartnersDisclosuresFragment.newInstance(
                            PartnersDisclosureArgs(viewModel.disclosuresInfo)
                        ),
                        PartnersDisclosuresFragment.TAG
                    ).commit()
            }
        }
    }

    /**
     * Initializes the views of the screen.
     * Sets up the back button and disclosures link click listeners.
     *
     * @param rootView The root view of the fragment containing all the views.
     */
    private fun initViews(rootView: View) {
        toolbarBackButton = rootView.findViewById(R.id.toolbar_icon)
        tvDisclosures = rootView.findViewById(R.id.tv_disclosures)
        tvDescription = rootView.findViewById(R.id.tv_description)
        tvPurposes = rootView.findViewById(R.id.tv_purposes)
        tvLegitimateInterests = rootView.findViewById(R.id.tv_legitimate_interests)
        tvSpecialPurposes = rootView.findViewById(R.id.tv_special_purposes)
        tvFeatures = rootView.findViewById(R.id.tv_features)
        tvSpecialFeatures = rootView.findViewById(R.id.tv_special_features)
        tvPurposesLabel = rootView.findViewById(R.id.tv_purposes_label)
        tvLegitimateInterestsLabel = rootView.findViewById(R.id.tv_legitimate_interests_label)
        tvSpecialPurposesLabel = rootView.findViewById(R.id.tv_special_purposes_label)
        tvFeaturesLabel = rootView.findViewById(R.id.tv_features_label)
        tvSpecialFeaturesLabel = rootView.findViewById(R.id.tv_special_features_label)

        tvCookieMaxAge = rootView.findViewById(R.id.tv_cookie_max_age)
        tvUsesNonCookieAccess = rootView.findViewById(R.id.tv_uses_non_cookie_access)

        tvDataDeclarations = rootView.findViewById(R.id.tv_data_declarations)
        tvDataDeclarationsLabel = rootView.findViewById(R.id.tv_data_declarations_label)
        tvPrivacyPolicyLink = rootView.findViewById(R.id.tv_privacy_policy_link)

        toolbarBackButton?.let {
            it.setOnClickListener {
                UI.trackEvent(
                    UIInteractions.COLLAPSE_ELEMENT.value,
                    viewModel.getDataType(args.switchItemType) + "-id:" + args.vendorId
                )
                // Tracking happens before dismiss so args and viewModel are still read while the
                // fragment is attached.
                dismiss()
            }
            it.contentDescription = viewModel.partnersDetailLabels.backLabel
        }

        tvDisclosures?.setOnClickListener {
            // The URL is checked again on click because the link can be shown with its default
            // text even when only the error label applies.
            if (args.disclosuresUrl.isNotEmpty()) {
                // Each click adds a new observer tied to this fragment's lifecycle, so repeated
                // clicks can deliver the result more than once; the tag check in
                // goToDisclosureScreen keeps that from opening duplicate screens.
                viewModel.getDisclosures(args.disclosuresUrl)
                    .observe(this) { disclosure ->
                        viewModel.disclosureInfo = disclosure
                        // The result is stored first and then read back through disclosuresInfo,
                        // so an empty result shows the error label rather than an empty disclosure
                        // screen.
                        if (viewModel.disclosuresInfo.isNotEmpty()) {
                            goToDisclosureScreen()
                        } else {
                            setUpDisclosureErrorLabel()
                        }
                    }
            } else {
                setUpDisclosureErrorLabel()
            }
        }
        // Styles are applied after the disclosure listener is set but before fillSections; the
        // error label later overrides the link color with red.
        setUpStyles(rootView)
        setUpFonts()
    }

    private fun setUpDisclosureErrorLabel() {
        tvDisclosures?.text = args.disclosuresErrorLabel
        context?.let {
            tvDisclosures?.setTextColor(ContextCompat.getColor(it, R.color.colorRed))
        }
    }

    private fun setUpFonts() {
        // Fonts are only replaced when the base fragment supplies one; otherwise the layout's
        // typeface remains.
        boldFont?.let {
            tvPurposesLabel?.typeface = it
            tvLegitimateInterestsLabel?.typeface = it
            tvSpecialPurposesLabel?.typeface = it
            tvFeaturesLabel?.typeface = it
            tvSpecialFeaturesLabel?.typeface = it
            tvDataDeclarationsLabel?.typeface = it
        }

        regularFont?.let {
            tvDescription?.typeface = it
            tvPurposes?.typeface = it
            tvLegitimateInterests?.typeface = it
            tvSpecialPurposes?.typeface = it
            tvFeatures?.typeface = it
            tvSpecialFeatures?.typeface = it
            tvDisclosures?.typeface = it
            tvPrivacyPolicyLink?.typeface = it
            tvCookieMaxAge?.typeface = it
            tvUsesNonCookieAccess?.typeface = it
            tvDataDeclarations?.typeface = it
        }
    }

    /**
     * Sets up the UI elements for the privacy policy link display.
     *
     * @param label The text label to display for the privacy policy link.
     * @param url The URL where the privacy policy can be accessed.
     */
    private fun setUpPrivacyPolicyLink(label: String, url: String) {
        if (label.isNotEmpty()) {
            tvPrivacyPolicyLink?.text = label
        }

        // An invalid or empty URL hides the link entirely, so the label set above is only seen
        // when the URL passes URLUtil.isValidUrl.
        if (URLUtil.isValidUrl(url)) {
            tvPrivacyPolicyLink?.setOnClickListener {
                context?.let {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // ACTION_VIEW with no resolving activity throws from startActivity; nothing
                    // here catches it.
                    intent.data = Uri.parse(url)
                    it.startActivity(intent)
                }
            }
        } else {
            tvPrivacyPolicyLink?.visibility = View.GONE
        }
    }

    /**
     * Sets up the UI styles by applying the appropriate colors to the views.
     *
     * It sets the background color of the root view and the text colors for various UI elements
     * such as descriptions, purposes, interests, and data declarations.
     */
    private fun setUpStyles(rootView: View) {
        // Each color is optional; a missing one leaves the layout's own color in place. Colors are
        // stored as numbers and converted with toInt, so an ARGB value above Int.MAX_VALUE wraps
        // to the negative int Android expects, e.g. 0xFFFFFFFF becomes -1.
        styles?.let {
            it.globalBackgroundColor?.let { rootView.setBackgroundColor(it.toInt()) }
            it.bodyTextColor?.let { bodyTextColor ->
                tvDescription?.setTextColor(bodyTextColor.toInt())
                tvPurposes?.setTextColor(bodyTextColor.toInt())
                tvLegitimateInterests?.setTextColor(bodyTextColor.toInt())
                tvSpecialPurposes?.setTextColor(bodyTextColor.toInt())
                tvFeatures?.setTextColor(bodyTextColor.toInt())
                tvSpecialFeatures?.setTextColor(bodyTextColor.toInt())
                tvPurposesLabel?.setTextColor(bodyTextColor.toInt())
                tvLegitimateInterestsLabel?.setTextColor(bodyTextColor.toInt())
                tvSpecialPurposesLabel?.setTextColor(bodyTextColor.toInt())
                tvFeaturesLabel?.setTextColor(bodyTextColor.toInt())
                tvSpecialFeaturesLabel?.setTextColor(bodyTextColor.toInt())
                tvCookieMaxAge?.setTextColor(bodyTextColor.toInt())
                tvUsesNonCookieAccess?.setTextColor(bodyTextColor.toInt())
                tvDataDeclarations?.setTextColor(bodyTextColor.toInt())
                tvDataDeclarationsLabel?.setTextColor(bodyTextColor.toInt())
            }
            it.linkTextColor?.let { linkTextColor ->
                tvDisclosures?.setTextColor(linkTextColor.toInt())
                tvPrivacyPolicyLink?.setTextColor(linkTextColor.toInt())
            }
        }
    }

    /**
     * Sets up a text section with the given label and content.
     * If the content is empty, the section is hidden.
     *
     * @param tvLabel The TextView for the label.
     * @param tvContent The TextView for the content.
     * @param label The label text.
     * @param content The content text.
     */
    private fun setUpTextSection(
        tvLabel: TextView?,
        tvContent: TextView?,
        label: String,
        content: String
    ) {
        // An empty label keeps whatever text the layout already holds, while the section's
        // visibility depends only on the content.
        if (label.isNotEmpty()) {
            tvLabel?.let {
                it.text = label
            }
        }

        // Empty content hides both label and content; nothing here sets them back to visible, so a
        // section hidden once stays hidden for this view.
        if (content.isNotEmpty()) {
            tvContent?.text = content
        } else {
            tvLabel?.visibility = View.GONE
            tvContent?.visibility = View.GONE
        }
    }

    /**
     * Override the `onCreate` method to initialize the fragment arguments and retrieve the
     * ViewModel.
     *
     * This method retrieves the `PartnersDetailDialogArgs` from the fragment's arguments and assigns
     * them to the `args` variable. It also retrieves the `PartnersDetailViewModel` using the
     * `PartnersDetailViewModelFactory` and assigns it to the `viewModel` variable.
     *
     * @param savedInstanceState The saved instance state of the view to be restored, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrong-typed bundle entry falls back to default args instead of failing, so
        // the screen still renders with empty sections.
        args = arguments?.getParcelable<PartnersDetailDialogArgs>(PARTNER_DETAIL_ARGS)
            ?: PartnersDetailDialogArgs()

        // The view model is scoped to the activity's store, so it is shared with other fragments
        // of the same activity; if activity is null here, viewModel stays uninitialized and any
        // later access throws.
        activity?.let { fragmentActivity ->
            viewModel = ViewModelProvider(
                fragmentActivity.viewModelStore,
                PartnersDetailViewModelFactory()
            ).get(PartnersDetailViewModel::class.java)
        }
    }

    /**
     * Creates the view for the fragment by inflating the XML layout.
     *
     * @param inflater The LayoutInflater used to inflate the fragment's view.
     * @param container The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState The saved state from the previous instance, if any.
     * @return The root view of the fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_partners_detail, container, false)
    }

    /**
     * Called immediately after the view is created.
     * It sets up the fragment's UI elements and fills them with the partner details.
     * It also tracks the expand event of the element.
     *
     * @param view The view created by `onCreateView`.
     * @param savedInstanceState The saved state from the previous instance, if any.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The expand event is sent on every view creation, including recreation after a
        // configuration change, and uses the same "<type>-id:<vendorId>" key as the collapse event
        // on back.
        UI.trackEvent(
            UIInteractions.EXPAND_ELEMENT.value,
            viewModel.getDataType(args.switchItemType) + "-id:" + args.vendorId
        )
        // Views must be bound before fillSections runs, because every write there goes through
        // these nullable references and would silently do nothing if they were still null.
        initViews(view)
        fillSections()
    }

    companion object {
        val TAG: String = "PartnersDetailFragment"
        private const val PARTNER_DETAIL_ARGS = "partner_detail_args"

        /**
         * Creates a new instance of [PartnersDetailFragment] with the provided arguments.
         *
         * @param partnerArgs The arguments to be used for displaying partner details.
         * @return A new instance of [PartnersDetailFragment].
         */
        fun newInstance(partnerArgs: PartnersDetailDialogArgs) = PartnersDetailFragment().apply {
            // Args travel as a Parcelable in the arguments bundle so they survive fragment
            // recreation, which a constructor parameter would not.
            arguments = Bundle().apply {
                putParcelable(PARTNER_DETAIL_ARGS, partnerArgs)
            }
        }
    }
}
