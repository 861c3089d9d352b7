/*
 * Shows the details of one repair request whose id comes from the intent extra "id". onCreate
 * first sets up three lists for request images, completion images and progress steps. It then
 * shows a loading indicator, subscribes to repairInfoModel and only after that calls
 * repairInfoById, so the result reaches the one observer. On a success status the observer fills
 * the text views, toggles the handling-result and completion sections, splits comma-separated
 * image strings into adapter data and wires voice playback. On any other status it shows the
 * message and closes the screen.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.RepairImageAdapter
import com.sysarel.ztowner.adapter.RepairProgressAdapter
import com.sysarel.ztowner.ui.viewmodel.RepairViewModel
import kotlinx.android.synthetic.main.activity_repair_info.*
import org.jetbrains.anko.startActivity
import android.net.Uri

class RepairInfoActivity : BaseActivity() {
    /**
     * Read lazily from the launching intent. It is null if the extra is absent, and it is passed
     * unchanged to repairInfoById.
     */
    private val id by lazy {
        intent.getStringExtra("id")
    }

    internal val repairImageAdapter: RepairImageAdapter by lazy {
        RepairImageAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_info
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this activity, so the same instance is
     * returned across configuration changes.
     */
    private val repairViewModel: RepairViewModel by lazy {
        ViewModelProviders.of(this).get(RepairViewModel::class.java)
    }

    internal val completeRepairImageAdapter: RepairImageAdapter by lazy {
        RepairImageAdapter()
    }

    internal val progressAdapter: RepairProgressAdapter by lazy {
        RepairProgressAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_images.adapter = repairImageAdapter
        rv_images.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_complete_images.adapter = completeRepairImageAdapter
        rv_complete_images.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_handle.visibility = View.VISIBLE
        rv_handle.adapter = progressAdapter
        rv_handle.layoutManager = LinearLayoutManager(this)
        // Only the request images open the viewer. The adapter data is copied into an
        // ArrayList<Any> and sent with the tapped position as "index"; completion images get no
        // click listener here.
        repairImageAdapter.setOnItemClickListener { _, _, position ->
            val images = arrayListOf<Any>()
            images.addAll(repairImageAdapter.data)
            startActivity<ImageViewerActivity>(
                Pair("data", images),
                Pair("index", position)
            )
        }
        // The observer dismisses this indicator first, on both the success and failure branches.
        showLoading()
        repairViewModel.repairInfoModel.observe(this, Observer {
            dismissLoading()

            if (it.status == Constants.RESPONSE_OK) {
                // The progress list is handed over before any visibility check, so a null list
                // goes to the adapter as is.
                progressAdapter.setNewData(it.data?.list)
                // The handling-result block is hidden only when the list exists and is empty. Null
                // data or a null list leaves it visible.
                if (it.data != null) {
                    if (it.data?.list != null) {
                        if (it.data?.list!!.isEmpty()) {
                            ll_handle_result.visibility = View.GONE
                        } else {
                            ll_handle_result.visibility = View.VISIBLE
                        }
                    } else {
                        ll_handle_result.visibility = View.VISIBLE
                    }
                } else {
                    ll_handle_result.visibility = View.VISIBLE
                }

                // State codes 1 to 9 each map to a fixed label. Any other value, including a null
                // state from null data, gives empty text.
                tv_status.text = when (it.data?.state) {
                    1 -> {
                        "已申请"
                    }
                    2 -> {
                        "已提交"
                    }
                    3 -> {
                        "处理中"
                    }
                    4 -> {
                        "处理已完成"
                    }
                    5 -> {
                        "已验收"
                    }
                    6 -> {
                        "已回访"
                    }
                    7 -> {
                        "已完成"
                    }
                    8 -> {
                        "已延期"
                    }
                    9 -> {
                        "已作废"
                    }
                    else -> {
                        ""
                    }
                }
                tv_house_title.text = it.data?.houses
                tv_custom_name.text = it.data?.repairUser
                tv_custom_tel.text = it.data?.repairPhone
                tv_repair_type.text = it.data?.repairCategory
                // When expect is 1, a fixed label replaces the time. Any other value shows
                // expectTime as is, which may be null.
                tv_visit_time.text = if (it.data?.expect == 1) {
                    "尽快上门"
                } else {
                    it.data?.expectTime
                }
                tv_repair_content.text = it.data?.content
                // The voice row is shown only when both voice and voiceTime are non-empty.
                // Otherwise ll_voice keeps its layout visibility and iv_play gets no listener.
                if (!it.data?.voice.isNullOrEmpty() && !it.data?.voiceTime.isNullOrEmpty()) {
                    ll_voice.visibility = View.VISIBLE
                    tv_voice_duration.text =
                        getString(R.string.audio_duration, it.data?.voiceTime ?: "")
                    // Each tap starts playback of the voice URI. The callbacks switch the icon to
                    // the suspend image on start and back to the play image on stop or completion.
                    iv_play.setOnClickListener { _ ->
                        AudioPlayManager.getInstance().startPlay(
                            this, Uri.parse(it.data?.voice ?: ""), object : IAudioPlayListener {
                                override fun onStart(uri: Uri) {
                                    iv_play.setImageResource(R.mipmap.voice_suspend)
                                }

                                override fun onStop(uri: Uri) {
                                    iv_play.setImageResource(R.mipmap.voice_play)
                                }

                                override fun onComplete(uri: Uri) {
                                    iv_play.setImageResource(R.mipmap.voice_play)
                                }
                            }
                        )
                    }
                }
                tv_repair_time.text = it.data?.time
                tv_handler_name.text = it.data?.handlerUser
                // States 5, 6 and 7 reveal the completion block with processResult and result
                // images. Other states leave complete_layout as the layout sets it.
                when (it.data?.state) {
                    5, 6 -> {
                        complete_layout.visibility = View.VISIBLE
                        tv_complete_content.text = it.data?.processResult
                        if (!it.data?.resultImg.isNullOrEmpty()) {
                            // A value of "a,b" is split into [a, b], while "a" becomes a one-item
                            // list. A trailing comma, as in "a,", yields [a, ""].
                            if (it.data?.resultImg!!.contains(",")) {
                                completeRepairImageAdapter.setNewData(it.data?.resultImg?.split(","))
                            } else {
                                completeRepairImageAdapter.setNewData(arrayListOf(it.data?.resultImg))
                            }
                        }
                    }
                    7 -> {
                        complete_layout.visibility = View.VISIBLE
                        tv_complete_content.text = it.data?.processResult
                        if (!it.data?.resultImg.isNullOrEmpty()) {
                            if (it.data?.resultImg!!.contains(",")) {
                                completeRepairImageAdapter.setNewData(it.data?.resultImg?.split(","))
                            } else {
                                completeRepairImageAdapter.setNewData(arrayListOf(it.data?.resultImg))
                            }
                        }

                    }
                }

                // Request images use the same splitting rule. Null or empty imgs leaves the
                // adapter's earlier data untouched.
                if (!it.data?.imgs.isNullOrEmpty()) {
                    if (it.data?.imgs?.contains(",") == true) {
                        repairImageAdapter.setNewData(it.data?.imgs!!.split(","))
                    } else {
                        repairImageAdapter.setNewData(arrayListOf(it.data?.imgs))
                    }
                }
            } else {
                // For a non-OK status, a null msg shows an empty toast and the activity then
                // closes.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        })
        // The request is sent only after the observer is registered, and its response arrives
        // through repairInfoModel.
        repairViewModel.repairInfoById(id)
    }
}
