/*
 * Checks the HTML that WebViewActivity hands to its WebView. With a "key" extra the text comes
 * from the Backend rule and is wrapped with the title; with a "content" extra the given markup is
 * wrapped as it is. Both tests read the last loadDataWithBaseURL call from the WebView's
 * Robolectric shadow. The WebView is taken as the first child of layout_web_container.
 */
package com.sysarel.ztowner.ui.activity

import android.view.ViewGroup
import android.webkit.WebView
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.start
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @get:Rule val backend = Backend()

    @Test
    fun aPageByKeyShowsTheServerTextWithItsLineBreaks() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "用户服务协议").putExtra("key", "userServicesAgreement")
        val page = start<WebViewActivity>(intent)
        val web = page.findViewById<ViewGroup>(com.sysarel.ztowner.R.id.layout_web_container).getChildAt(0) as WebView
        // The keyed text arrives asynchronously, so the test waits until a load has been recorded.
        Backend.idleUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<title>用户服务协议</title>"))
        // The line break in the fetched text must come out as <br/> between the two sentences.
        assertTrue(html, html.contains("示例社区用户服务协议<br/>使用本应用即表示您同意遵守本协议及社区管理规定。"))
    }

    @Test
    fun passedContentWithHashAndPercentIsLoadedWhole() {
        // as a data: URL the page would end at the # and take each % for an escape
        val content = "<p style=\"color:#FF3B30\">签到 100% 得积分</p><a href=\"#rules\">规则</a>"
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "积分规则说明").putExtra("content", content)
        val page = start<WebViewActivity>(intent)
        val web = page.findViewById<ViewGroup>(com.sysarel.ztowner.R.id.layout_web_container).getChildAt(0) as WebView
        // No wait here: passed content is loaded while the activity starts, so the load is already
        // recorded.
        val load = shadowOf(web).lastLoadDataWithBaseURL
        // The content must sit unchanged inside the body, with its # and % kept.
        assertTrue(load.data, load.data.contains("<body>$content</body>"))
    }
}
