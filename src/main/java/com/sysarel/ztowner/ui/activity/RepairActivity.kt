/*
 * Runs a repair-request screen where the user describes the problem in text or a recorded voice
 * clip, attaches photos and picks a visit time, then submits it all as one form. Picked photos and
 * the finished recording go to the server through RepairViewModel first. The returned URLs come
 * back through LiveData observers: image URLs fill imageAdapter, and the audio URL is held in
 * audioUrl. The uploadAudio flag must be set before each upload starts, because uploadModel
 * carries both kinds of result and the flag decides which one arrived. Submitting reads the
 * collected URLs and fields, and a successful repair response closes the screen.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.audio.view.RecordAudioButton
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.ui.RepairAbsActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.ImageAdapter
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.viewmodel.RepairViewModel
import org.jetbrains.anko.startActivity

class RepairActivity : RepairAbsActivity() {

    private val imageAdapter by lazy { ImageAdapter(10) }
    /**
     * The lazy property ties the ViewModel to this activity and creates it on first access. The
     * observers registered in onCreate are where that first access happens.
     */
    private val repairViewModel by lazy { ViewModelProviders.of(this@RepairActivity).get(RepairViewModel::class.java) }

    override fun getLayoutResId() = R.layout.activity_repair
    override fun getRecordView() = findViewById<RecordAudioButton>(R.id.tv_voice)
    override fun getPopWindowDropView() = findViewById<LinearLayout>(R.id.ll_content)!!

    private var expect = 1//1尽快上门

    /**
     * This can be null when the intent has no "house" extra. The submit handler then sends empty
     * strings for propertyId and housesId instead of failing.
     */
    private val house by lazy { intent.getParcelableExtra<HouseEntity>("house") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_history).setOnClickListener {
            startActivity<RepairHistoryActivity>()
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Submission needs either typed text or an uploaded voice clip. audioUrl is set only
            // after a successful audio upload and is cleared to "" by re-record, so isNullOrEmpty
            // covers both the never-recorded and discarded cases.
            if (findViewById<EditText>(R.id.edt_content).text.isNullOrEmpty() && audioUrl.isNullOrEmpty()) {
                Toast.makeText(this@RepairActivity, "文字说明内容和语音说明必填其一", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            val params = hashMapOf<String, String>()
            params["propertyId"] = house?.propertyId ?: ""
            params["expectTime"] = visitTime
            params["housesId"] = house?.housesId ?: ""//户id
            // The image list is sent as a single string, whatever toString() of getImages()
            // produces, not as separate parameters.
            params["imgs"] = imageAdapter.getImages().toString()
            params["expect"] = expect.toString()
            // Content, voice and voiceTime are added only when present, so the request omits those
            // keys rather than sending them empty.
            if (findViewById<EditText>(R.id.edt_content).text.isNotEmpty()) {
                params["content"] = findViewById<EditText>(R.id.edt_content).text.toString()
            }
            if (!audioUrl.isNullOrEmpty()) {
                params["voice"] = audioUrl ?: ""
                params["voiceTime"] = audioDuration ?: ""//长度
            }
            repairViewModel.repair(params)
        }

        findViewById<RecyclerView>(R.id.rv_images).apply {
            adapter = imageAdapter
            layoutManager = GridLayoutManager(this@RepairActivity, 4)
        }
        imageAdapter.setOnItemChildClickListener { _, view, pos ->
            if (view.id == R.id.iv_del) {
                imageAdapter.removeImage(pos)
            }
        }
        //图片选择
        imageAdapter.setOnItemClickListener { _, _, position ->
            if (imageAdapter.data[position].isNullOrEmpty()) {
                if (imageAdapter.data.size <= 10) {
                    showImagePicker(11 - imageAdapter.data.size, false)
                } else {
                    Toast.makeText(this@RepairActivity, "最多上传10张", Toast.LENGTH_SHORT).show()
                }
            }
        }
        //报修时间
        findViewById<TextView>(R.id.tv_visit_time).setOnClickListener { timePicker?.show() }

        repairViewModel.uploadModel.observe(this, Observer<HttpResult<String>> {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // uploadModel delivers both audio and single-image results. uploadAudio is true
                // after onAudioRecordFinish and false after a photo pick, and it decides whether
                // data is the audio URL or an image URL.
                if (uploadAudio) {
                    audioUrl = it.data//上传服务器的url
                    findViewById<TextView>(R.id.tv_voice_duration).text = getString(R.string.audio_duration, audioDuration)
                    findViewById<ImageView>(R.id.iv_voice).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_restart).visibility = View.VISIBLE//重新录制
                    findViewById<RecordAudioButton>(R.id.tv_voice).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_voice_duration).visibility = View.VISIBLE
                    //重新录制
                    findViewById<TextView>(R.id.tv_restart).setOnClickListener {
                        findViewById<RecordAudioButton>(R.id.tv_voice).setText(R.string.long_press_record)
                        findViewById<ImageView>(R.id.iv_voice).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_restart).visibility = View.GONE
                        findViewById<RecordAudioButton>(R.id.tv_voice).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_voice_duration).visibility = View.GONE
                        audioDuration = ""
                        audioUrl = ""
                    }
                    //播放录音
                    findViewById<TextView>(R.id.tv_voice_duration).setOnClickListener {
                        // Playback uses the local recording, not the uploaded URL. The listener
                        // swaps the play icon to the pause image on start and back on stop or
                        // completion.
                        AudioPlayManager.getInstance().startPlay(this@RepairActivity, Uri.parse(localAudioUrl), object : IAudioPlayListener {
                            override fun onStart(uri: Uri) {
                                findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_suspend)
                            }

                            override fun onStop(uri: Uri) {
                                findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_play)
                            }

                            override fun onComplete(uri: Uri) {
                                findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_play)
                            }

                        })
                    }
                } else {
                    imageAdapter.addImage(it.data ?: "")
                }
            } else {
                Toast.makeText(this@RepairActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        repairViewModel.uploadMultiModel.observe(this, Observer<HttpResult<List<String>>> {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                imageAdapter.addImages(it.data ?: listOf())
            } else {
                Toast.makeText(this@RepairActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        repairViewModel.repairModel.observe(this, Observer<HttpResult<String>> {
            dismissLoading()
            // The message toast appears on both success and failure. On success it shows after
            // finish() has been requested.
            if (it.status == Constants.RESPONSE_OK) finish()
            Toast.makeText(this@RepairActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
        })
    }

    override fun onAudioRecordFinish(audioPath: Uri, duration: Int) {
        // The flag is set before the upload starts, because the shared uploadModel observer reads
        // it when the result arrives. The upload sends localAudioUrl, not the audioPath argument,
        // with type "3" (photos use "2").
        uploadAudio = true
        showLoading()
        repairViewModel.upload("file", localAudioUrl ?: "", "3")
    }

    override fun onVisitTimePicked(date: String) {
        // Only the exact label "尽快上门" maps to 1. Any other picked date string sets 0 and is sent
        // as expectTime through visitTime.
        expect = if (date == "尽快上门") 1 else 0
        findViewById<TextView>(R.id.tv_visit_time).text = date
    }

    override fun onRepairLevelPicked(pos: Int) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The lambda runs only when the helper recognises a picture result. It then uploads all
        // picked files in one multi-upload, whose URLs arrive through uploadMultiModel rather than
        // uploadModel.
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            uploadAudio = false
            showLoading()
            repairViewModel.uploadMulti("file", it, "2")
        }
    }
}
