/*
 * Lets the user write a text post for the house passed in the "house" extra, attach images and
 * publish it through FuckViewModel. Images go from ImagePickerDialog to PictureSelectorHelper and
 * come back in onActivityResult. They are uploaded with uploadMulti, and the uploadMultiModel
 * observer adds the returned entries to imageAdapter. Saving calls pushFeedback with the house
 * ids, the text and the adapter's images; the addFuckModel observer then finishes with RESULT_OK
 * or shows the error message. Every request shows the loading view first, and each observer
 * dismisses it whatever the status.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ImageAdapter
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.viewmodel.FuckViewModel
import kotlinx.android.synthetic.main.activity_add_fuck.*

class AddFuckActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_add_fuck

    private val imageAdapter by lazy { ImageAdapter(10) }

    // Created on first use and scoped to this activity by ViewModelProviders, so the LiveData
    // observed in onCreate belongs to the same instance that the save and upload calls use.
    private val fuckViewModel by lazy {
        ViewModelProviders.of(this).get(FuckViewModel::class.java)
    }

    private val house by lazy {
        // May be null when the extra is absent; every use below goes through ?. with a fallback
        // value.
        intent.getParcelableExtra<HouseEntity>("house")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = edt_content.text.toString()
                // Recomputed from the field after every edit, so pasted or deleted text also
                // updates the counter; for example, 12 characters shows 12/500.
                tv_count.text = String.format("%d/500", content.length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        rv_images.adapter = imageAdapter
        rv_images.layoutManager = GridLayoutManager(this, 4)

        tv_house.text = house?.buildingName


        imageAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_del) {
                imageAdapter.removeImage(position)
            }
        }

        imageAdapter.setOnItemClickListener { _, _, position ->
            // an empty entry is the add-image slot
            if (imageAdapter.data[position].isNullOrEmpty()) {
                // Counting the add slot as one entry, 11 minus the size is the number of images
                // still allowed out of 10; with 4 entries the picker is capped at 7.
                if (imageAdapter.data.size <= 10) {
                    showImagePicker(11 - imageAdapter.data.size, false)
                } else {
                    Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
                }
            }
        }

        tv_save.setOnClickListener {
            val content = edt_content.text.toString()
            // Only empty text is rejected, before any loading view is shown; whitespace-only text
            // is sent.
            if (content.isNullOrEmpty()) {
                Toast.makeText(this, "请输入吐槽内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            // Without a house both ids go out as "0"; the images are sent as the toString text of
            // whatever getImages returns.
            fuckViewModel.pushFeedback(
                house?.propertyId ?: "0",
                house?.housesId ?: "0",
                content,
                imageAdapter.getImages().toString()
            )
        }

        fuckViewModel.uploadModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // A null data value is added as an empty string.
                imageAdapter.addImage(it.data ?: "")
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        fuckViewModel.uploadMultiModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                imageAdapter.addImages(it.data ?: emptyList())
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        fuckViewModel.addFuckModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show()
                // Tells the calling screen that a post was published before this one closes.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }


    // Callback value 0 opens the camera and 1 the gallery, with multi-pick limited to max unless
    // isSingle is true; other values do nothing. The chosen images come back through
    // onActivityResult.
    protected fun showImagePicker(max: Int, isSingle: Boolean = true) {
        ImagePickerDialog.newInstance().apply {
            setCallback {
                when (it) {
                    0 -> {
                        PictureSelectorHelper.takePicture(this@AddFuckActivity)
                    }
                    1 -> {
                        if (!isSingle)
                            PictureSelectorHelper.pickMultipleImage(this@AddFuckActivity, max)
                        else PictureSelectorHelper.pickSingleImage(this@AddFuckActivity)
                    }
                }
            }
        }.showDialog(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picked items handed to this lambda are uploaded in one uploadMulti call; the reply
        // reaches the uploadMultiModel observer, which dismisses the loading view.
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            showLoading()
            fuckViewModel.uploadMulti("file", it, "2")
        }
    }
}
