/*
 * Checks editing the profile name and the avatar. The name flow passes ModifyActivity's result
 * back to the profile by hand and waits for the stored user to carry the new name. It then signs
 * in again, so the profile is read from the server's copy. The avatar flow picks a photo twice
 * through pick(). The first upload is saved, and the second meets a stale token. The screen must
 * still return RESULT_OK with the first avatar kept.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.extension.putString
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @get:Rule val backend = Backend()

    /** Picks [photo] from the album on the avatar screen, as the picker answers. */
    private fun pick(avatar: ModifyAvatarActivity, photo: File) {
        // The avatar click opens ImagePickerDialog and tv_item1 picks the album. The album start
        // is then answered with a PictureSelector result built by hand.
        avatar.findViewById<View>(R.id.iv_avatar).performClick()
        // Idling attaches the picker dialog before single(), which fails if zero or two pickers
        // are present.
        shadowOf(Looper.getMainLooper()).idle()
        avatar.supportFragmentManager.fragments.filterIsInstance<ImagePickerDialog>().single().dialog!!.findViewById<View>(R.id.tv_item1).performClick()
        val album = shadowOf(avatar).nextStartedActivityForResult
        // Marking the media compressed and giving it compressPath points the screen at the temp
        // file as the chosen image.
        val media = LocalMedia().apply { isCompressed = true; compressPath = photo.path }
        shadowOf(avatar).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
    }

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
        // Results are not passed between activities automatically here, so ModifyActivity's result
        // code and intent are handed to the profile under the original request intent.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(modify).resultCode, shadowOf(modify).resultIntent)
        Backend.idleUntil { profile.getOwnerUser()?.name == "张小三" }
        // Leaving the screen after a saved change must set RESULT_OK.
        profile.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)

        // The later assertion passes only if the new name reached the server, since the reloaded
        // profile shows the freshly fetched user.
        backend.signIn() // a fresh sign-in takes the user from the server

        val reloaded = start<ProfileActivity>(null)
        assertEquals("张小三", reloaded.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun aSavedAvatarIsStillReportedWhenALaterChangeFails() {
        backend.signIn()
        val avatar = start<ModifyAvatarActivity>(null)
        val photo = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) }
        pick(avatar, photo)
        Backend.idleUntil { !avatar.getOwnerUser()?.avatarImg.isNullOrEmpty() }
        val saved = avatar.getOwnerUser()!!.avatarImg

        // a while later (the album opens once in 800 ms) the session has ended when a second change reaches the server
        Thread.sleep(1000)
        // Both application objects get the stale token, so the upload meets an expired session
        // whichever one it reads from.
        for (app in setOf(RuntimeEnvironment.getApplication(), OwnerApp.instance)) app.putString("token", "stale")
        pick(avatar, photo)
        // The wait ends on the token-expired toast, showing the second change was rejected by the
        // server.
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "token过期，请重新登录" }
        avatar.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).resultCode)
        // The stored user must still hold the avatar from the first, successful change.
        assertEquals(saved, avatar.getOwnerUser()!!.avatarImg)
    }
}
