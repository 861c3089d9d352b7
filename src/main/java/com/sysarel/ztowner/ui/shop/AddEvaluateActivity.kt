/*
 * Lets the user rate an order, write a text review and attach up to ten photos, then submits the
 * evaluation through ShopOrderViewModel. Photos are picked through ImagePickerDialog and
 * PictureSelectorHelper, uploaded in onActivityResult, and their returned values are appended to
 * imageAdapter by the upload observers. Submitting sends the order number, type, rating, text and
 * image list to orderEvaluation, and the activity closes only when evaluateModel reports success.
 * Each request calls showLoading first, and every observer calls dismissLoading whatever the
 * outcome.
 */
package com.sysarel.ztowner.ui.shop

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ImageAdapter
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import com.sysarel.ztowner.widget.RatingBar

class AddEvaluateActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_add_evaluate

    //评价图片
    private val imageAdapter: ImageAdapter by lazy {
        ImageAdapter(10)
    }

    //订单模型
    private val orderViewModel: ShopOrderViewModel by lazy {
        ViewModelProviders.of(this).get(ShopOrderViewModel::class.java)
    }

    //订单编号
    private val orderNo: String? by lazy {
        intent.getStringExtra("orderNo")
    }

    /**
     * Falls back to 1 when the starting intent has no "type" extra.
     */
    private val type: Int by lazy {
        intent.getIntExtra("type", 1)
    }

    /**
     * Kept equal to the rating bar's initial 5.0, so a user who never touches the bar submits 5.
     */
    var star = 5.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<SimpleToolbar>(R.id.simpleToolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val rvImages: RecyclerView = findViewById(R.id.rv_images)
        rvImages.adapter = imageAdapter
        rvImages.layoutManager = GridLayoutManager(this, 4)

        findViewById<RatingBar>(R.id.rating).setStar(5.0f)

        imageAdapter.setOnItemChildClickListener { _, view, pos ->
            if (view.id == R.id.iv_del) {
                imageAdapter.removeImage(pos)
            }
        }
        // A tap only opens the picker on an entry that is null or empty; with 4 entries the picker
        // allows 11 - 4 = 7 more images.
        imageAdapter.setOnItemClickListener { _, _, position ->
            if (imageAdapter.data[position].isNullOrEmpty()) {
                if (imageAdapter.data.size <= 10) {
                    showImagePicker(11 - imageAdapter.data.size, false)
                } else {
                    Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
                }
            }
        }

        findViewById<RatingBar>(R.id.rating).setOnRatingChangeListener {
            // Only this listener updates star, so it always holds the bar's latest value.
            star = it
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Content is sent as null only when no characters were typed, and whitespace-only text
            // is sent as it is.
            val content: String = findViewById<EditText>(R.id.edt_content).text.toString()//评价内容
            showLoading()
            val images = imageAdapter.getImages().toString()//图片数组
            // orderNo!! throws if the activity was started without an "orderNo" extra; toInt
            // truncates the rating, so 4.5 is sent as 4.
            orderViewModel.orderEvaluation(orderNo!!, type, star.toInt(), if (content.isEmpty()) null else content, if (images.isEmpty()) null else images)
        }

        orderViewModel.uploadModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // A successful single upload with null data adds an empty string to the adapter.
                imageAdapter.addImage(it.data ?: "")
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        orderViewModel.uploadMultiModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                imageAdapter.addImages(it.data ?: emptyList())
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        orderViewModel.evaluateModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show()
                // Closes the screen only on success, so on failure the user can edit and submit
                // again.
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 选择图片
     */
    protected fun showImagePicker(max: Int, isSingle: Boolean = true) {
        val dialog = ImagePickerDialog.newInstance().apply {
            // Choice 0 opens the camera and 1 the album, and any other value does nothing.
            callback = {
                when (it) {
                    0 -> {//拍照
                        PictureSelectorHelper.takePicture(this@AddEvaluateActivity)
                    }
                    1 -> {//相册
                        // Multiple picking passes max on as the selection limit, and single
                        // picking ignores it.
                        if (!isSingle) {
                            PictureSelectorHelper.pickMultipleImage(this@AddEvaluateActivity, max)
                        } else {
                            PictureSelectorHelper.pickSingleImage(this@AddEvaluateActivity)
                        }
                    }
                }
            }
        }
        dialog.showDialog(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The block runs only with what onPickResult hands back; camera and album results both go
        // to uploadMulti, whose reply arrives through uploadMultiModel.
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            //上传
            showLoading()
            orderViewModel.uploadMulti("file", it, "2")
        }
    }

}
