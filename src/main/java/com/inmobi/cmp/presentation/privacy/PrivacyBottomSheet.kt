/*
 * Shows the consent prompt as a bottom sheet the user cannot dismiss without choosing. The
 * dialog_privacy layout is inflated into the sheet's ViewStub and its views are bound.
 * onViewCreated then fills texts, buttons, colors and fonts from the view model and
 * ServiceLocator, and finally loads a publisher logo. Agree and disagree wait on LiveData from the
 * view model, then dismiss the sheet and finish the host activity. More options and the partners
 * link add fragments to the activity instead. The logo result decides which view the more-options
 * button is aligned to.
 */
package com.inmobi.cmp.presentation.privacy

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.R
import com.inmobi.cmp.common.ui.BaseBottomSheet
import com.inmobi.cmp.core.error.ErrorLogger
import com.inmobi.cmp.core.util.capitalized
import com.inmobi.cmp.core.util.indexesOf
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.presentation.options.OptionsFragment
import com.inmobi.cmp.presentation.partners.PartnersFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Dialog for the privacy consent screen.
 */
class PrivacyBottomSheet : BaseBottomSheet() {

    /**
     * Internal for tests. It is only made visible once a logo bitmap arrives, and that visibility
     * later selects the constraint anchor for the more-options button.
     */
    @VisibleForTesting
    internal var ivCmpLogo: ImageView? = null
    private var privacyContainer: ConstraintLayout? = null
    private var btnMoreOptions: Button? = null
    private var btnDisagree: Button? = null
    private var btnAgree: Button? = null
    private var tvMessage: TextView? = null
    private var tvTitle: TextView? = null
    private var boldFont: Typeface? = null
    private var regularFont: Typeface? = null
    /**
     * Assigned only in onCreate and only when an activity is attached. Every setup step reads it,
     * so reaching them without that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: PrivacyViewModel
    private var styles: ChoiceStyleSheet? = null

    /**
     * Screen name of this bottom sheet
     */
    override fun getScreenName(): String = TAG

    /**
     * Binds the view fields from the freshly inflated layout. Setup steps that run on views not
     * yet found here do nothing, because every access uses a safe call.
     */
    override fun setContainerView(viewStub: ViewStub) {
        // Need to inflate inside of ViewStub, replacing placeholder content
        viewStub.apply {
            layoutResource = R.layout.dialog_privacy
            val view = viewStub.inflate()
            initViews(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.run {
            val factory = PrivacyViewModelFactory()
            // The provider uses the activity's viewModelStore, so the instance is scoped to the
            // activity rather than to this sheet.
            viewModel = ViewModelProvider(viewModelStore, factory).get(PrivacyViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touch outside, dragging and back-cancel are all turned off, so the buttons are the only
        // way to leave the sheet.
        enableTouchOutside(false)
        setDragging(false)

        dialog?.setCancelable(false)

        // Must come before setUpStyles, setUpFonts and the link coloring in setUpPrivacyTexts,
        // since those read the fonts and styles fields it sets.
        loadResources()

        setUpPrivacyTexts()
        setUpButtons()

        setUpStyles()
        setUpFonts()

        loadPublisherLogo()
    }

    /**
     * The bold font goes to the title and all three buttons, and the regular font goes to the
     * message. A missing font leaves the layout's own typeface in place.
     */
    private fun setUpFonts() {
        boldFont?.let{
            tvTitle?.typeface = it
            btnAgree?.typeface = it
            btnDisagree?.typeface = it
            btnMoreOptions?.typeface = it
        }
        regularFont?.let{
            tvMessage?.typeface = it
        }
    }

    /**
     * Each color is optional and applied independently. The body color also tints the three button
     * labels.
     */
    private fun setUpStyles() {
        styles?.let { stylesSheet ->
            stylesSheet.globalBackgroundColor?.let {
                privacyContainer?.setBackgroundColor(it)
            }
            stylesSheet.titleTextColor?.let {
                tvTitle?.setTextColor(it)
            }
            stylesSheet.bodyTextColor?.let {
                tvMessage?.setTextColor(it)
                btnAgree?.setTextColor(it)
                btnDisagree?.setTextColor(it)
                btnMoreOptions?.setTextColor(it)
            }
        }
    }

    private fun loadResources() {
        ServiceLocator.choiceFonts?.let {
            boldFont = it.bold
            regularFont = it.regular
        }
        styles = ServiceLocator.choiceStyleSheet
    }

    private fun loadPublisherLogo() {
        // The callback may arrive off the main thread. runBlocking with Dispatchers.Main.immediate
        // runs the view updates on the main thread, blocking the caller until they finish. The
        // constraint update runs even for a null bitmap, so without a logo the button aligns to
        // the title.
        viewModel.getPublisherLogo {
            runBlocking {
                withContext(Dispatchers.Main.immediate) {
                    it?.let {
                        ivCmpLogo?.setImageBitmap(it)
                        ivCmpLogo?.visibility = View.VISIBLE
                    }
                    setConstraintOfMoreOptionButton()
                }
            }
        }
    }

    @VisibleForTesting
    internal fun setConstraintOfMoreOptionButton(){
        val set = ConstraintSet()
        set.clone(privacyContainer)
        if(ivCmpLogo?.visibility == View.VISIBLE) {
            ivCmpLogo?.let {
                btnMoreOptions?.apply {
                    set.connect(this.id, ConstraintSet.BOTTOM, it.id, ConstraintSet.BOTTOM)
                }
                set.applyTo(privacyContainer)
            }
        }else{
            tvTitle?.let {
                btnMoreOptions?.apply {
                    set.connect(this.id, ConstraintSet.BOTTOM, it.id, ConstraintSet.BOTTOM)
                }
                set.applyTo(privacyContainer)
            }
        }
    }

    private fun setUpButtons() {
        btnAgree?.apply {
            text = viewModel.agreeButtonText
            setOnClickListener {
                // Each click adds a new observer to the LiveData returned for that click. The
                // first emission dismisses the sheet and finishes the activity.
                viewModel.agreeButtonClick().observe(this@PrivacyBottomSheet, Observer {
                    safelyDismissDialog()
                    activity?.finish()
                })
            }
        }

        btnDisagree?.apply {
            text = viewModel.disagreeButtonText
            // The view model decides whether declining is offered at all.
            visibility = viewModel.disagreeButtonVisibility
            setOnClickListener {
                viewModel.disagreeButtonClick().observe(this@PrivacyBottomSheet, Observer {
                    safelyDismissDialog()
                    activity?.finish()
                })
            }
        }

        btnMoreOptions?.apply {
            text = viewModel.optionButtonText.capitalized()
            // OptionsFragment is added by tag only, with no container id.
            setOnClickListener { activity?.supportFragmentManager?.beginTransaction()?.add(OptionsFragment(), OptionsFragment.TAG)?.commit() }
        }
    }

    private fun setUpPrivacyTexts() {
        tvTitle?.text = viewModel.title

        // now read the message body
        val partnersCount = viewModel.totalVendors.toString()
        // Replaces the ${partners} placeholder, ignoring case, with the vendor count. For example,
        // "our ${partners} partners" with 250 vendors becomes "our 250 partners".
        val message = viewModel.body.replace("\${partners}", partnersCount, true)
        val spannable = SpannableString(message)

        // link to the partners page
        applyLinkFormat(message, spannable, viewModel.consentLinkText, onPartnersLinkClick())

        // link to the privacy policy
        applyLinkFormat(message, spannable, viewModel.privacyPolicyLinkText, onPrivacyPolicyLinkClick(), true)

        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        tvMessage?.text = spannable
        tvMessage?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onPrivacyPolicyLinkClick(): ClickableSpan =
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    // An empty policy link does nothing. If no app can open the URL, the
                    // ActivityNotFoundException is logged as INVALID_URL instead of crashing.
                    viewModel.getPrivacyPolicyLink().takeIf { it.isNotEmpty() }?.let {
                        Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(it)
                            startActivity(this)
                        }
                    }
                } catch (e: ActivityNotFoundException) {
                    ErrorLogger.log(ChoiceError.INVALID_URL)
                }
            }
        }

    private fun onPartnersLinkClick(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity?.apply {
                    // Both fragments go in one commit, OptionsFragment first and then
                    // PartnersFragment.
                    supportFragmentManager.beginTransaction().let {
                        it.add(OptionsFragment(), OptionsFragment.TAG)
                        it.add(PartnersFragment(), PartnersFragment.TAG)
                        it.commit()
                    }
                }
            }
        }
    }

    /**
     * The span runs from the first to the last entry of the list returned by indexesOf. The
     * privacy policy call passes lastMatch true, while the partners call uses the default. An
     * empty list leaves the message unstyled. The color span is added only while a context is
     * attached, and the same spannable is returned.
     */
    private fun applyLinkFormat(message: String, sp: SpannableString, keyLink: String, onClickLink: ClickableSpan, lastMatch: Boolean = false): SpannableString {
        val privacyLinkIndexes = message.indexesOf(keyLink, lastMatch = lastMatch)
        if (privacyLinkIndexes.isNotEmpty()) {
            sp.setSpan(onClickLink, privacyLinkIndexes.first(), privacyLinkIndexes.last(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            context?.let {
                sp.setSpan(ForegroundColorSpan(getLinkColor(it)), privacyLinkIndexes.first(), privacyLinkIndexes.last(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        }
        return sp
    }

    /**
     * The stylesheet's link color wins. Otherwise the colorBlueAccent resource is used.
     */
    private fun getLinkColor(context: Context) =
        styles?.linkTextColor ?: ContextCompat.getColor(context, R.color.colorBlueAccent)

    private fun initViews(view: View) {
        privacyContainer = view.findViewById(R.id.privacy_container)
        ivCmpLogo = view.findViewById(R.id.iv_cmp_logo)
        btnMoreOptions = view.findViewById(R.id.btn_more_options)
        btnDisagree = view.findViewById(R.id.btn_disagree)
        btnAgree = view.findViewById(R.id.btn_agree)
        tvMessage = view.findViewById(R.id.tv_message)
        tvTitle = view.findViewById(R.id.tv_title)
    }

    companion object {

        /**
         * Also returned by getScreenName and used as the identifier of this screen.
         */
        var TAG: String = "PrivacyBottomSheet"
    }
}
