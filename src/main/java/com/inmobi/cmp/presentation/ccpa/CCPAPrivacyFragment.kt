/*
 * Shows the CCPA privacy screen: once the view exists it binds the widgets, fills the text from
 * CCPAPrivacyViewModel (falling back to string resources), wires three link views to open URLs,
 * and then applies the optional colors and font supplied by BaseFragment. The view model is
 * created in onCreate and read throughout onViewCreated, so onCreate must have assigned it first.
 * Pressing the consent button saves the checkbox state through setIABUSPrivacyString, then
 * dismisses the fragment and finishes the host activity. The toolbar icon closes the same way but
 * saves nothing.
 */
package com.inmobi.cmp.presentation.ccpa

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.R
import com.inmobi.cmp.presentation.components.BaseFragment
import com.inmobi.cmp.presentation.util.html.fromHtmlWithCustomTags
import com.inmobi.cmp.presentation.util.setVisibility

/**
 * Fragment responsible for implementing a CCPA user interface.
 */
class CCPAPrivacyFragment
  : BaseFragment() {

  // Assigned in onCreate only while an activity is attached; reading it before that throws
  // UninitializedPropertyAccessException.
  private lateinit var viewModel: CCPAPrivacyViewModel

  // Filled by initViews; every use goes through a safe call, so an id missing from the layout just
  // skips that step.
  private var containerCcpaLinks: LinearLayout? = null
  private var tvPrivacyPolicyLink: TextView? = null
  private var tvDeleteDataLink: TextView? = null
  private var tvCcpaContent: TextView? = null
  private var tvAccessDataLink: TextView? = null
  private var chxCcpaConsent: CheckBox? = null
  private var btnCcpaConsent: Button? = null
  private var bottomContainer: CardView? = null

  companion object {
    val TAG = "CCPAPrivacyFragment"
  }

  private fun initViews(view: View) {
    containerCcpaLinks = view.findViewById(R.id.container_ccpa_links)
    tvPrivacyPolicyLink = view.findViewById(R.id.tv_privacy_policy_link)
    tvDeleteDataLink = view.findViewById(R.id.tv_delete_data_link)
    tvCcpaContent = view.findViewById(R.id.tv_ccpa_content)
    tvAccessDataLink = view.findViewById(R.id.tv_access_data_link)
    chxCcpaConsent = view.findViewById(R.id.chx_ccpa_consent)
    btnCcpaConsent = view.findViewById(R.id.btn_ccpa_consent)
    bottomContainer = view.findViewById(R.id.bottom_container)
  }

  // An empty link does nothing, and if no installed app can handle the URI the
  // ActivityNotFoundException is swallowed, so the tap has no effect.
  private fun openLink(link: String) {
    try {
      if (link.isNotEmpty()) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        startActivity(intent)
      }
    } catch (e: ActivityNotFoundException) {
      //no activity to handle the intent to open a link
    }
  }

  // Runs only when BaseFragment supplies regularFont; otherwise the views keep the layout's
  // typeface.
  private fun setUpFonts() {
    regularFont?.also { customFont ->
      tvCcpaContent?.typeface = customFont
      tvAccessDataLink?.typeface = customFont
      tvDeleteDataLink?.typeface = customFont
      tvPrivacyPolicyLink?.typeface = customFont
      chxCcpaConsent?.typeface = customFont
      btnCcpaConsent?.typeface = customFont
    }
  }

  private fun setUpScreenText() {

    // An empty title from the view model falls back to the title resource; the body below uses the
    // same rule with its own resource.
    toolbarTitle?.also {
      val title = viewModel.getTitle()
      it.text = if (title.isEmpty()) {
        getString(R.string.ccpa_privacy_title)
      } else {
        title
      }
    }

    val body = viewModel.getBody()
    if (body.isNotEmpty()) {
      // A non-empty body is parsed as HTML with custom tags, and the LinkMovementMethod set below
      // makes its links tappable.
      tvCcpaContent?.text = body.fromHtmlWithCustomTags()
    } else {
      tvCcpaContent?.setText(R.string.ccpa_content_message)
    }

    //link
    tvCcpaContent?.movementMethod = LinkMovementMethod.getInstance()
    // Sets the default link color; setUpStyles runs later in onViewCreated and replaces it when
    // linkTextColor is configured.
    context?.also {
      tvCcpaContent?.setLinkTextColor(ContextCompat.getColor(it, R.color.colorBlueAccent))
    }

    containerCcpaLinks?.also {
      it.setVisibility(viewModel.getCCPAContainerLinksVisibility())
    }

    // Each link view gets its text, visibility and target URL from the view model.
    setUpTextViewLink(tvDeleteDataLink, viewModel.getDeleteDataLink(), viewModel.getDeleteDataLinkText(), viewModel.getDeleteDataLinkVisibility())
    setUpTextViewLink(tvAccessDataLink, viewModel.getAccessDataLink(), viewModel.getAccessDataLinkText(), viewModel.getAccessDataLinkVisibility())
    setUpTextViewLink(tvPrivacyPolicyLink, viewModel.getPrivacyPolicyLink(), viewModel.getPrivacyPolicyLinkText(), viewModel.getPrivacyPolicyLinkVisibility())
  }

  // Every style value is optional: a non-null one is converted with toInt and applied, and a null
  // one leaves the layout default in place.
  private fun setUpStyles(rootView: View) {
    styles?.also {
      val globalBackgroundColor = it.globalBackgroundColor
      globalBackgroundColor?.also {
        val bgColor = globalBackgroundColor.toInt()
        rootView.setBackgroundColor(bgColor)
        // The card gets the same color as the root, so the bottom bar blends with the page.
        bottomContainer?.setCardBackgroundColor(bgColor)
      }

      val bodyTextColor = it.bodyTextColor
      bodyTextColor?.also {
        val textColor = bodyTextColor.toInt()
        tvCcpaContent?.setTextColor(textColor)
        chxCcpaConsent?.setTextColor(textColor)
        // Tints the checkbox square with the same color as its label.
        chxCcpaConsent?.buttonTintList = ColorStateList.valueOf(textColor)
      }

      val linkTextColor = it.linkTextColor
      linkTextColor?.also {
        val lkTxtColor = linkTextColor.toInt()
        tvCcpaContent?.setLinkTextColor(lkTxtColor)
        tvAccessDataLink?.setTextColor(lkTxtColor)
        tvDeleteDataLink?.setTextColor(lkTxtColor)
        tvPrivacyPolicyLink?.setTextColor(lkTxtColor)
      }

      val buttonBackgroundColor = it.buttonBackgroundColor
      buttonBackgroundColor?.also {
        val btnBgColor = buttonBackgroundColor.toInt()
        btnCcpaConsent?.setBackgroundColor(btnBgColor)
      }

      val buttonTextColor = it.buttonTextColor
      buttonTextColor?.also {
        val btnTxtColor = buttonTextColor.toInt()
        btnCcpaConsent?.setTextColor(btnTxtColor)
      }
    }
  }

  // The click listener captures linkUrl, so a link with an empty URL stays clickable but opens
  // nothing.
  private fun setUpTextViewLink(tvLink: TextView?, linkUrl: String, linkText: String, linkVisibility: Boolean) {
    tvLink?.also {
      it.text = linkText
      it.setVisibility(linkVisibility)
      it.setOnClickListener {
        openLink(linkUrl)
      }
    }
  }

  //region lifecycle
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    activity?.also {
      // The view model is scoped to this fragment's own viewModelStore and built by the factory.
      viewModel = ViewModelProvider(
          viewModelStore,
          CCPAPrivacyViewModelFactory()
      ).get(CCPAPrivacyViewModel::class.java)
    }
  }
  //endregion lifecycle

  //region fragment lifecycle
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
      inflater.inflate(R.layout.dialog_ccpa_privacy, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews(view)
    setUpScreenText()

    // The close icon dismisses and finishes the activity without writing any consent value.
    toolbarIcon?.also {
      it.setOnClickListener {
        dismiss()
        activity?.finish()
      }
      it.contentDescription = viewModel.getBackLabel()
    }

    // The checkbox starts from the consent state the view model reports as stored.
    chxCcpaConsent?.isChecked = viewModel.hasBeenConsentGiven()

    btnCcpaConsent?.setOnClickListener {
      // A missing checkbox counts as unchecked, so false is saved.
      viewModel.setIABUSPrivacyString(chxCcpaConsent?.isChecked ?: false)
      dismiss()
      activity?.finish()
    }

    // Styles and fonts are applied after the text, so configured colors override the defaults set
    // in setUpScreenText.
    setUpStyles(view)
    setUpFonts()
  }
  //endregion fragment lifecycle
}
