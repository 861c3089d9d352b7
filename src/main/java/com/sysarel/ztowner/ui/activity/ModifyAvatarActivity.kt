package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_modify_avatar.*

class ModifyAvatarActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(ProfileViewModel::class.java) }
    private var tempAvatar = ""
    override fun getLayoutResId(): Int = R.layout.activity_modify_avatar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                onBackPressed()
            }
        })

        iv_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showImagePicker()
            }
        })
        iv_avatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                showImagePicker()
            }
        })

        val user = getOwnerUser()

        val initialAvatar = user?.avatarImg

        if (initialAvatar == null || initialAvatar.isEmpty()) {
            iv_avatar.setImageResource(R.mipmap.me_avatar_upload)
        } else {
            GlideHelper.loadAvatar(initialAvatar, iv_avatar, R.mipmap.default_avatar)
        }
        viewModel.updateModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                user?.avatarImg = tempAvatar
                putString("user", Gson().toJson(user))
                GlideHelper.loadAvatar(tempAvatar, iv_avatar, R.mipmap.default_avatar)
            } else {
                Toast.makeText(this@ModifyAvatarActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
                // Back to the avatar saved here before, if any, so back still reports it.
                tempAvatar = if (user?.avatarImg != initialAvatar) user?.avatarImg ?: "" else ""
            }
        })

        viewModel.uploadModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                val params = HashMap<String, String>(1)
                tempAvatar = it.data ?: ""
                params["avatarImg"] = tempAvatar
                viewModel.updateProfile(params)
            } else {
                dismissLoading()
                Toast.makeText(this@ModifyAvatarActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showImagePicker() {
        val dialog = ImagePickerDialog.newInstance()
        dialog.setCallback { position ->
            when (position) {
                0 -> PictureSelectorHelper.takePicture(this)
                1 -> PictureSelectorHelper.pickSingleImage(this)
            }
        }
        dialog.showDialog(supportFragmentManager)
    }

    override fun onBackPressed() {
        if (tempAvatar.isEmpty()) {
            super.onBackPressed()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            showLoading()
            viewModel.upload("file", it.first(), "1")
        }

    }
}
