/*
 * Base dialog fragment that styles a shared toolbar and its search view from fonts and a style
 * sheet held in ServiceLocator. onCreate picks the dialog theme. onViewCreated looks up the
 * toolbar views, copies the fonts and styles into fields, then applies colours and fonts. A view
 * field stays null when a subclass layout lacks that view, and every styling call uses a safe
 * call, so missing toolbar views are skipped.
 */
package com.inmobi.cmp.presentation.components

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.inmobi.cmp.R
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.di.ServiceLocator

open class BaseFragment : DialogFragment() {

    protected var boldFont: Typeface? = null
    protected var regularFont: Typeface? = null
    protected var styles: ChoiceStyleSheet? = null

    protected var toolbar: Toolbar? = null
    protected var toolbarTitle: TextView? = null
    protected var toolbarIcon: ImageView? = null
    protected var toolbarContainer: ConstraintLayout? = null

    protected var toolbarSearch: SearchView? = null
    protected var etToolbarSearch: EditText? = null
    protected var ivToolbarSearch: ImageView? = null
    protected var ivToolbarSearchClose: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the dialog frame. On API 29 (Q) and above, the device DayNight
        // theme follows the system night mode; below it, a fixed light Material theme is used.
        setStyle(
            STYLE_NO_FRAME,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) android.R.style.Theme_DeviceDefault_DayNight else android.R.style.Theme_Material_Light_DarkActionBar
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitle = view.findViewById(R.id.toolbar_title)
        toolbarIcon = view.findViewById(R.id.toolbar_icon)
        toolbarContainer = view.findViewById(R.id.toolbar_container)

        toolbarSearch = view.findViewById(R.id.toolbar_search)
        // toolbar_search must exist in every subclass layout, because these !! calls throw
        // NullPointerException otherwise. The three inner views are the AppCompat SearchView's own
        // text field, search icon and close button.
        etToolbarSearch = toolbarSearch!!.findViewById(androidx.appcompat.R.id.search_src_text)
        ivToolbarSearch = toolbarSearch!!.findViewById(androidx.appcompat.R.id.search_mag_icon)
        ivToolbarSearchClose = toolbarSearch!!.findViewById(androidx.appcompat.R.id.search_close_btn)

        // Order matters: loadResources fills boldFont, regularFont and styles, which setUpStyles
        // and setUpFonts then read. If it ran after them on first creation, they would see null
        // and do nothing.
        loadResources()
        setUpStyles()
        setUpFonts()
    }

    /**
     * Picks the light or dark search bar tint from the night bits of the search view's current
     * uiMode; UI_MODE_NIGHT_NO or an undefined night mode gives the light colour.
     */
    private fun applyDarkThemeSearchBackground() {
        // Using the current configuration to determine if dark mode is enabled
        val isDarkMode =
            (toolbarSearch?.context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) == Configuration.UI_MODE_NIGHT_YES

        // Apply the appropriate background tint based on the theme
        toolbarSearch?.backgroundTintList =
            ContextCompat.getColorStateList(
                toolbarSearch!!.context,
                if (isDarkMode) R.color.search_bar_dark_color // Dark mode color
                else R.color.search_bar_light_color // Light mode color
            )
    }

    private fun loadResources() {
        boldFont = ServiceLocator.choiceFonts?.bold
        regularFont = ServiceLocator.choiceFonts?.regular
        styles = ServiceLocator.choiceStyleSheet
    }

    private fun setUpFonts() {
        boldFont?.let { toolbarTitle?.typeface = it }
        regularFont?.let { etToolbarSearch?.typeface = it }
    }

    /**
     * Each colour is applied only when it is set; otherwise the layout default stays. When styles
     * is null, or it has no searchBarBackgroundColor, the search bar gets the theme-based tint
     * instead.
     */
    private fun setUpStyles() {
        styles?.run {
            tabBackgroundColor?.toInt()?.let {
                toolbar?.setBackgroundColor(it)
                toolbarContainer?.setBackgroundColor(it)
            }
            tabTextColor?.toInt()?.let {
                toolbarIcon?.imageTintList = ColorStateList.valueOf(it)
                toolbarTitle?.setTextColor(it)
            }
            searchBarBackgroundColor?.toInt()?.let { toolbarSearch?.backgroundTintList = ColorStateList.valueOf(it) } ?: applyDarkThemeSearchBackground()
            searchBarForegroundColor?.toInt()?.let {
                etToolbarSearch?.setTextColor(it)
                etToolbarSearch?.setHintTextColor(it)
                ivToolbarSearch?.imageTintList = ColorStateList.valueOf(it)
                ivToolbarSearchClose?.imageTintList = ColorStateList.valueOf(it)
            }
        } ?: applyDarkThemeSearchBackground()
    }
}
