package com.sysarel.zhongtian.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.audio.view.RecordAudioButton
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import java.io.File

/**
 * Base of the repair request screen: voice recording with its status popup, the visit time
 * picker and the image source picker. The subclass uploads what is recorded or picked.
 */
abstract class RepairAbsActivity : BaseActivity() {

    /** Server url of the uploaded voice clip, set by the subclass once the upload answers. */
    var audioUrl: String? = null
    /** Length of the last recording in seconds. */
    var audioDuration: String? = null
    /** Local path of the last recording. */
    var localAudioUrl: String? = null
    /** Set by the subclass before an upload: true when the upload is the voice clip. */
    var uploadAudio = false
    /** Expected visit time in server format; "as soon as possible" (now) until one is picked. */
    var visitTime: String = TimeHelper.formatVisitTime("尽快上门")
    var timePicker: OptionsPickerView<String>? = null

    abstract fun getRecordView(): RecordAudioButton
    abstract fun getPopWindowDropView(): View
    abstract fun onAudioRecordFinish(audioPath: Uri, duration: Int)
    abstract fun onVisitTimePicked(date: String)
    abstract fun onRepairLevelPicked(pos: Int)

    /**
     * Built on first use. The background and padding make it a rounded dark box.
     */
    private val recordTip by lazy {
        TextView(this).apply {
            // 16dp in pixels. At density 2.0 the padding is 32 px and the corner radius is 16 px.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                // ARGB black with alpha 0xB3 (179 of 255, about 70%). toInt is needed because the
                // literal is beyond Int's range as a Long.
                setColor(0xB3000000.toInt())
                cornerRadius = pad / 2f
            }
        }
    }
    private val recordPopup by lazy {
        PopupWindow(recordTip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getRecordView().setOnRecordListener(object : RecordAudioButton.OnRecordListener {
            override fun onRecordStart() {
                recordTip.text = "正在录音…\n手指上滑，取消录音"
                // Centred in the window that holds the drop view, with no offset.
                recordPopup.showAtLocation(getPopWindowDropView(), Gravity.CENTER, 0, 0)
            }

            override fun onRecordCancelStateChanged(willCancel: Boolean) {
                recordTip.text = if (willCancel) "松开手指，取消录音" else "正在录音…\n手指上滑，取消录音"
            }

            override fun onRecordFinish(audioFile: File, duration: Int) {
                recordPopup.dismiss()
                // Set before the abstract callback, so the subclass already sees the path and
                // duration.
                localAudioUrl = audioFile.absolutePath
                audioDuration = duration.toString()
                onAudioRecordFinish(Uri.fromFile(audioFile), duration)
            }

            override fun onRecordCancel() {
                recordPopup.dismiss()
            }
        })

        // Entries are "label|epochMillis": the label is shown, the time is sent.
        val visitTimes = TimeHelper.createVisitTime()
        timePicker = PickerHelper.buildVisitTimePicker(this, OnOptionsSelectListener { options1, _, _, _ ->
            val (label, millis) = visitTimes[options1].split("|")
            visitTime = TimeHelper.formatVisitTime(millis.toLong())
            onVisitTimePicked(label)
        }) {
            it.findViewById<View>(R.id.tv_cancel).setOnClickListener { timePicker?.dismiss() }
            it.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                // returnData hands the current selection to the select listener above before the
                // picker closes.
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        }
        // Only the labels are shown. map keeps the order, so options1 indexes visitTimes directly.
        timePicker?.setPicker(visitTimes.map { it.substringBefore("|") })
    }

    fun showImagePicker(max: Int, isSingle: Boolean = true) {
        ImagePickerDialog.newInstance().apply {
            setCallback {
                // 0 is the camera and 1 is the gallery. Other values do nothing. max only applies
                // to multiple selection.
                when (it) {
                    0 -> PictureSelectorHelper.takePicture(this@RepairAbsActivity)
                    1 -> if (isSingle) PictureSelectorHelper.pickSingleImage(this@RepairAbsActivity)
                    else PictureSelectorHelper.pickMultipleImage(this@RepairAbsActivity, max)
                }
            }
        }.showDialog(supportFragmentManager)
    }

    override fun onDestroy() {
        // Dismissed before super so the popup is not left attached to a finished activity's
        // window.
        recordPopup.dismiss()
        super.onDestroy()
    }
}
