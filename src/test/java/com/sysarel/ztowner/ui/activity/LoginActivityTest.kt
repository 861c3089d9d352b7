/*
 * Covers both login routes against the test backend rule. The SMS test walks the screen's checks
 * in order. A send-code click with no phone shows the input-phone toast, and a filled phone
 * disables the count-down button once the code is requested. Login then starts nothing until the
 * agreement box is ticked. The WeChat test feeds a successful auth reply in and completes the
 * phone-binding dialog that follows. Both tests must end with MainActivity queued, a token and
 * user stored, and the login screen finishing.
 */
package com.sysarel.ztowner.ui.activity

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.extension.putString
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.answerFromWeiXin
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.dialog.BindDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule val backend = Backend()

    private val phone = "13900000002"

    private fun login() = start<LoginActivity>(null)

    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * peekNextStartedActivity leaves the queued intent in place, so the wait ends only once
     * MainActivity is the next start. Other checks on the same activity can still read that intent
     * afterwards.
     */
    private fun mainStarted(activity: LoginActivity) =
        Backend.idleUntil { shadowOf(activity).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }

    @Test
    fun smsCodeLoginStartsMainAndStoresToken() {
        val activity = login()
        activity.click(R.id.tv_count_down)
        assertEquals(activity.getString(R.string.input_tel), ShadowToast.getTextOfLatestToast())
        activity.type(R.id.edt_tel, phone)
        activity.click(R.id.tv_count_down)
        // Waiting for the disabled button keeps the steps in order: the code is read from the test
        // server only after the screen has requested one for this phone.
        Backend.idleUntil { !activity.findViewById<View>(R.id.tv_count_down).isEnabled }
        activity.type(R.id.edt_code, backend.server.authCodeFor(phone))
        activity.click(R.id.tv_login)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先勾选同意"))
        // A null peek shows that the unticked agreement stopped the login before any screen was
        // started.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        activity.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        activity.click(R.id.tv_login)
        mainStarted(activity)
        assertTrue(activity.getString("token", "").isNotEmpty())
        assertTrue(activity.getString("user", "").contains(phone))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun weiXinLoginBindsPhoneThenStartsMain() {
        val activity = login()
        // errCode 0 makes this a successful reply carrying a code. The wait below expects the
        // screen to answer it by showing BindDialog.
        answerFromWeiXin(activity, SendAuth.Resp().apply { errCode = 0; code = "wxcode1"; state = "zhongtian_auth" })
        Backend.idleUntil { activity.supportFragmentManager.fragments.any { it is BindDialog } }
        // The views are reached through the fragment's Dialog. single() fails if zero or several
        // bind dialogs are attached.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<BindDialog>().single().dialog!!
        dialog.findViewById<EditText>(R.id.edt_tel).setText(phone)
        dialog.findViewById<View>(R.id.tv_code).performClick()
        Backend.idleUntil { !dialog.findViewById<View>(R.id.tv_code).isEnabled }
        dialog.findViewById<EditText>(R.id.edt_code).setText(backend.server.authCodeFor(phone))
        // the bind request's token header is read by OwnerApp.instance, the JVM's first application
        OwnerApp.instance.putString("token", activity.getString("token", ""))
        dialog.findViewById<View>(R.id.tv_send).performClick()
        mainStarted(activity)
        assertTrue(activity.getString("user", "").contains("\"shareCount\":5")) // today's shares, for sharing news
        assertTrue(activity.getString("token", "").isNotEmpty())
        assertTrue(activity.isFinishing)
    }
}
