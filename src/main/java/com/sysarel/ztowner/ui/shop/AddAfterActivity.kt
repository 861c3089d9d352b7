/*
 * Collects an after-sale application for an order: a reason type from a radio group, a required
 * text reason and attached images shown in a four-column grid. Images come from a camera or album
 * dialog, return through onActivityResult, are uploaded by the view model, and are added to the
 * adapter when the upload LiveData reports success. Submitting sends the order number, type, text
 * and the adapter's image list to the view model. Each request shows a loading indicator that the
 * matching observer dismisses, and a successful afterModel result closes the screen.
 */
package com.sysarel.ztowner.ui.shop

import android.content.Intent
import android.os.Bundle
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
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import kotlinx.android.synthetic.main.activity_add_after.*

class AddAfterActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_add_after

    // Stays 0, the same code as rb_change, until the radio group reports a change.
    var applyType: Int = 0

    private val imageAdapter by lazy {
        ImageAdapter(10)
    }

    private val orderViewModel: ShopOrderViewModel by lazy {
        ViewModelProviders.of(this).get(ShopOrderViewModel::class.java)
    }

    private val orderNo by lazy {
        intent.getStringExtra("orderNo")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }

        this.rv_images.adapter = imageAdapter
        this.rv_images.layoutManager = GridLayoutManager(this, 4)

        imageAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_del) {
                imageAdapter.removeImage(position)
            }
        }

        // A null or empty entry acts as the add slot, so only tapping it opens the picker; the
        // remaining count is 11 minus the list size, e.g. 4 entries give a maximum of 7.
        imageAdapter.setOnItemClickListener { adapter, view, position ->
            if (imageAdapter.data[position].isNullOrEmpty()) {
                //开始添加图片
                if (imageAdapter.data.size <= 10) {
                    showImagePicker(11 - imageAdapter.data.size, false)
                } else {
                    Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // The codes do not follow button order: rb_change is 0, rb_both_return is 1,
        // rb_return_money is 2, and any other id is 3.
        this.rg_reason.setOnCheckedChangeListener { group, checkedId ->
            applyType = when (checkedId) {
                R.id.rb_change -> 0
                R.id.rb_return_money -> 2
                R.id.rb_both_return -> 1
                else -> 3
            }
        }

        this.tv_save.setOnClickListener {
            val content = edt_content.text.toString()
            // Only an empty string is rejected here, so text of spaces alone passes.
            if (content.isNullOrEmpty()) {
                Toast.makeText(this, "请输入申请原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            showLoading()
            // The images are sent as the toString() text of whatever getImages() returns.
            orderViewModel.orderAfterSale(orderNo, applyType, content, imageAdapter.getImages().toString())
        }

        orderViewModel.uploadModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // A null path on success is added as an empty string.
                imageAdapter.addImage(it.data ?: "")
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        orderViewModel.uploadMultiModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // This is the path used by onActivityResult, so picked images arrive here.
                imageAdapter.addImages(it.data ?: emptyList())
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        // On failure the form stays open with its content so the user can retry.
        orderViewModel.afterModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                Toast.makeText(this, "申请成功", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Callback value 0 starts the camera and 1 the album, which is multi-pick limited to max
    // unless isSingle; other values do nothing.
    protected fun showImagePicker(max: Int, isSingle: Boolean = true) {
        val dialog = ImagePickerDialog.newInstance().apply {
            setCallback {
                when (it) {
                    0 -> {
                        //拍照
                        PictureSelectorHelper.takePicture(this@AddAfterActivity)
                    }
                    1 -> {
                        //本地相册
                        if (!isSingle) {
                            PictureSelectorHelper.pickMultipleImage(this@AddAfterActivity, max)
                        } else {
                            PictureSelectorHelper.pickSingleImage(this@AddAfterActivity)
                        }
                    }
                }
            }
        }
        dialog.showDialog(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The lambda gets the picked images and uploads them together, with its loading indicator
        // closed by the uploadMultiModel observer.
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            //有图片要上传
            showLoading()
            orderViewModel.uploadMulti("file", it, "2")
        }
    }
}
