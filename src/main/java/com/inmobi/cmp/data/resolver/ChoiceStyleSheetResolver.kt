/*
 * Turns a JSON style sheet string into a ChoiceStyleSheet whose colors are all optional ints. map
 * parses the string into the json field and then reads each named key through getColorFromJson.
 * Any failure reports INVALID_STYLE_SHEET and returns null. That includes malformed JSON or one
 * color string that Color.parseColor rejects, so a single bad color drops the whole sheet.
 */
package com.inmobi.cmp.data.resolver

import android.graphics.Color
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.model.ChoiceError
import org.json.JSONObject

internal class ChoiceStyleSheetResolver {

    /**
     * Set by map before any color lookup; while it is null, getColorFromJson returns null for
     * every key.
     */
    private var json: JSONObject? = null

    /**
     * Returns the color for key as a packed ARGB int, or null when the key is absent or empty; for
     * example "#FF0000" yields 0xFFFF0000.
     */
    private fun getColorFromJson(key: String): Int? {
        return json?.let { jsonObj ->
            val str =  jsonObj.optString(key)
            // optString gives "" for a missing key, so this one check covers both absent and
            // explicitly empty values.
            if(str.isNotEmpty()){
                // An unrecognised color string throws IllegalArgumentException here, which is not
                // caught locally and ends the whole map call in its catch.
                Color.parseColor(str)
            }else {
                null
            }
        }
    }

    fun map(jsonString: String): ChoiceStyleSheet? {
        return try {
            json = JSONObject(jsonString)

            ChoiceStyleSheet(
                dividerColor = getColorFromJson("dividerColor"),
                tabBackgroundColor = getColorFromJson("tabBackgroundColor"),
                tabForegroundColor = getColorFromJson("tabForegroundColor"),
                searchBarBackgroundColor = getColorFromJson("searchBarBackgroundColor"),
                searchBarForegroundColor = getColorFromJson("searchBarForegroundColor"),
                infoButtonForegroundColor = getColorFromJson("infoButtonForegroundColor"),
                infoScreenBackgroundColor = getColorFromJson("infoScreenBackgroundColor"),
                infoScreenForegroundColor = getColorFromJson("infoScreenForegroundColor"),
                toggleActiveColor = getColorFromJson("toggleActiveColor"),
                toggleInactiveColor = getColorFromJson("toggleInactiveColor"),
                globalTextColor = getColorFromJson("globalTextColor"),
                globalBackgroundColor = getColorFromJson("globalBackgroundColor"),
                titleTextColor = getColorFromJson("titleTextColor"),
                bodyTextColor = getColorFromJson("bodyTextColor"),
                listTextColor = getColorFromJson("listTextColor"),
                tabTextColor = getColorFromJson("tabTextColor"),
                menuTextColor = getColorFromJson("menuTextColor"),
                linkTextColor = getColorFromJson("linkTextColor"),
                buttonTextColor = getColorFromJson("buttonTextColor"),
                buttonDisabledTextColor = getColorFromJson("buttonDisabledTextColor"),
                buttonBackgroundColor = getColorFromJson("buttonBackgroundColor"),
                buttonDisabledBackgroundColor = getColorFromJson("buttonDisabledBackgroundColor")
            )

        } catch (e: Exception) {
            // When no callback is registered, the error goes unreported and the caller only sees
            // null.
            ChoiceCmp.callback?.onCmpError(ChoiceError.INVALID_STYLE_SHEET)
            null
        }
    }
}
