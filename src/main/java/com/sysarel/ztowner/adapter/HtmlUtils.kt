package com.sysarel.ztowner.adapter

import android.text.Html

/**
 * Converts stored HTML into text for list previews.
 */
object HtmlUtils {
    /**
     * Plain text of an HTML fragment, for one-line previews; null gives "".
     */
    @JvmStatic
    fun getTextFromHtml(html: String?): String {
        // Empty input also returns "" without parsing.
        if (html.isNullOrEmpty()) return ""
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
    }
}
