/*
 * Shows the stored owner's profile and lets the avatar, name, gender, birthday and signature be
 * edited one field at a time. Name and signature come back from child activities, gender from a
 * dialog and birthday from a time picker. Each edit sets updateType and sends a one-key map
 * through update to the view model. When updateModel reports success, the observer uses updateType
 * to copy the confirmed text into the user and saves it as JSON under "user".
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.GenderPickerDialog
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_profile.*
import org.jetbrains.anko.startActivityForResult

class ProfileActivity : BaseActivity() {

    /**
     * Distinct request codes let onActivityResult tell which child activity returned.
     */
    private val requestNameCode = 1
    private val requestSloganCode = 2
    private val requestAvatarCode = 3

    override fun getLayoutResId(): Int {
        return R.layout.activity_profile
    }

    private val viewModel: ProfileViewModel by lazy {
        ViewModelProviders.of(this).get(ProfileViewModel::class.java)
    }

    /**
     * -1 means nothing was edited; 0 avatar, 1 name, 2 sex, 3 birthday, 4 signature. Only the
     * latest edit is held, and the observer reads it when a response arrives.
     */
    private var updateType: Int = -1

    /**
     * Holds the sex value sent to the server, "1" or "2", so the observer can store the same
     * value.
     */
    private var sex: String = "2"

    private var timePicker: TimePickerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener { onBackPressed() }

        // A chosen date is formatted into tv_birthday, and that text is what gets sent.
        timePicker = PickerHelper.buildTimePicker(this, OnTimeSelectListener { date, v ->
            updateType = 3
            tv_birthday.text = TimeHelper.formatBirthday(date)
            update(hashMapOf("birthday" to tv_birthday.text.toString()))
        }, {
            // The layout's own confirm button calls returnData, which passes the picked date to
            // the select listener above, and then closes the picker.
            it.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        })

        // Every response clears the loading state started in update, whether it succeeded or not.
        viewModel.updateModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {

                val user = getOwnerUser()
                // Avatar (0) has no branch because avatar changes never pass through update here.
                when (updateType) {
                    1 -> {
                        user?.name = tv_name.text.toString()
                    }
                    2 -> {
                        user?.sex = sex
                    }
                    3 -> {
                        user?.birthday = tv_birthday.text.toString()
                    }
                    4 -> {
                        user?.signature = tv_slogan.text.toString()
                    }
                }
                putString("user", Gson().toJson(user))
            } else {
                // On failure updateType stays set, so going back still returns RESULT_OK.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        val user = getOwnerUser()

        GlideHelper.loadAvatar(user?.avatarImg, iv_avatar, R.mipmap.default_avatar)

        tv_name.text = user?.name
        // Only "1" shows 男; any other value, including null, shows 女.
        tv_gender.text = if (user?.sex == "1") "男" else "女"
        tv_birthday.text = user?.birthday
        tv_slogan.text = user?.signature
    }

    fun onProfileViewClick(view: View) {
        when (view.id) {
            R.id.iv_avatar -> {
                startActivityForResult<ModifyAvatarActivity>(
                    requestAvatarCode, "data" to ""
                )
            }
            R.id.tv_name -> {
                startActivityForResult<ModifyActivity>(
                    requestNameCode, "data" to tv_name.text.toString()
                )
            }
            R.id.tv_gender -> {
                val dialog = GenderPickerDialog()
                dialog.setCallback {
                    // The dialog index maps to the stored value plus one: index 0 gives "1"/男 and
                    // index 1 gives "2"/女.
                    tv_gender.text = if (it == 0) "男" else "女"
                    sex = "${it + 1}"
                    updateType = 2
                    update(hashMapOf("sex" to "${it + 1}"))
                }
                dialog.showDialog(supportFragmentManager)
            }
            R.id.tv_birthday -> {
                timePicker?.show()
            }
            R.id.tv_slogan -> {
                startActivityForResult<ModifySloganActivity>(
                    requestSloganCode,
                    "data" to tv_slogan.text.toString(),
                    "isSlogan" to true
                )
            }
        }
    }

    /**
     * Every edit goes through here so the loading indicator is shown before the request.
     */
    private fun update(params: HashMap<String, String>) {
        showLoading()
        viewModel.updateProfile(params)
    }

    override fun onBackPressed() {
        // Any edit, even a failed one, makes the caller receive RESULT_OK.
        if (updateType > -1) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestAvatarCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The avatar screen saves the change itself, so only the displayed image is
                // reloaded from the stored user.
                updateType = 0

                val user = getOwnerUser()
                GlideHelper.loadAvatar(user?.avatarImg, iv_avatar, R.mipmap.default_avatar)
            }
        } else if (requestCode == requestNameCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateType = 1
                // If the "data" extra is missing, the field shows empty text and an empty name is
                // sent.
                tv_name.text = data?.getStringExtra("data")
                update(hashMapOf("name" to tv_name.text.toString()))
            }
        } else if (requestCode == requestSloganCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateType = 4
                tv_slogan.text = data?.getStringExtra("data")
                update(hashMapOf("signature" to tv_slogan.text.toString()))
            }
        }

    }
}
