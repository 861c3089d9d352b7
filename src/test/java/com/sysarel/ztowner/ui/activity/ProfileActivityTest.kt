package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @get:Rule val backend = Backend()

    @Test
    fun aNewNameIsSavedOnTheServerAndShownAfterReload() {
        backend.signIn()
        val profile = start<ProfileActivity>(null)
        assertEquals("张三", profile.findViewById<TextView>(R.id.tv_name).text.toString())
        profile.findViewById<TextView>(R.id.tv_name).performClick()
        val edit = shadowOf(profile).nextStartedActivityForResult
        val modify = start<ModifyActivity>(edit.intent)
        modify.findViewById<EditText>(R.id.edt_content).setText("张小三")
        modify.findViewById<TextView>(R.id.tv_submit).performClick()
        shadowOf(profile).receiveResult(edit.intent, shadowOf(modify).resultCode, shadowOf(modify).resultIntent)
        Backend.idleUntil { profile.getOwnerUser()?.name == "张小三" }
        profile.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)

        backend.signIn() // a fresh sign-in takes the user from the server

        val reloaded = start<ProfileActivity>(null)
        assertEquals("张小三", reloaded.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
