/*
 * Runs the settings screen, which shows the app version and offers an update check, logout, and
 * links to the contact and account screens. Tapping the update item shows a loading indicator and
 * asks the view model for the latest version. The observer set up in onCreate hides the indicator
 * and decides whether to offer an upgrade dialog. Accepting the dialog downloads the APK when
 * write-storage permission is held, or asks for that permission otherwise. When the download
 * succeeds, its path is stored and installation starts with request code 9999, which
 * onActivityResult matches to install again from the stored path.
 */
package com.sysarel.ztowner.ui.activity

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.extension.isNewerVersion
import com.sysarel.ztowner.R
import com.sysarel.ztowner.receiver.DownloadReceiver
import com.sysarel.ztowner.ui.viewmodel.PreferenceViewModel
import com.garbenor.download.DownloadLibrary
import com.garbenor.download.service.ApkDownLoadListener
import com.garbenor.download.utils.Utils
import com.garbenor.download.utils.VersionUpdateUtils
import androidx.core.app.ActivityCompat
import kotlinx.android.synthetic.main.activity_preference.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PreferenceActivity : BaseActivity() {
    override fun getLayoutResId(): Int
        = R.layout.activity_preference

    /**
     * The view model is created lazily on first access, which happens in onCreate when the
     * observer is attached, so the activity already exists by then.
     */
    private val preferenceViewModel: PreferenceViewModel by lazy {
        ViewModelProviders.of(this).get(PreferenceViewModel::class.java)
    }

    private lateinit var downloadReceiver: DownloadReceiver
    /**
     * This is set only by the download success callback and read in onActivityResult, so it stays
     * empty until a download has finished.
     */
    private var apkLocalPath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener(View.OnClickListener {
            finish()
        })

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val version = packageInfo.versionName
        // The label is "V" plus versionName, so 1.2.0 is shown as V1.2.0. The same version string
        // is compared against the server's version below.
        tv_version.text = "V${version}"

        downloadReceiver = DownloadReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED)
        // The receiver stays registered for the whole life of the activity and is unregistered in
        // onDestroy.
        registerReceiver(downloadReceiver, intentFilter)
        // The listener is set on the library as a whole and holds a reference to this activity
        // through the callback.
        DownloadLibrary.setApkDownLoadListener(object : ApkDownLoadListener {
            override fun downLoadSuccess(path: String) {
                apkLocalPath = path
                // The request code 9999 must match the check in onActivityResult.
                Utils.startInstall(this@PreferenceActivity, path, 9999)
            }
        })
        preferenceViewModel.checkVersionModel.observe(this, Observer {
            dismissLoading()
            // A response that is not OK, or that has an empty versionCode, only hides the loading
            // indicator and shows nothing else.
            if (it.status == Constants.RESPONSE_OK) {
                val lastVersion: String? = it.data?.versionCode
                if (!lastVersion.isNullOrEmpty()) {
                    var isUpgrade = false
                    // A forcedUpdate value of 1 offers the upgrade without comparing version
                    // strings.
                    if (it.data != null && it.data?.forcedUpdate == 1) {//强制跟新
                        isUpgrade = true
                    } else if (version != lastVersion) {//不等
                        isUpgrade = isNewerVersion(lastVersion, version)//比较版本号
                    }
                    if (isUpgrade) {//升级
                        val versionBulletin: String = it.data?.versionBulletin ?: ""
                        val alertDialog = AlertDialog.newInstance(
                            "升级提示",
                            versionBulletin,
                            "暂不升级",
                            "立即升级"
                        ).apply {
                            // which is 0 for the first button and 1 for the second. Cancelling
                            // does nothing, so the dialog simply closes.
                            this.setCallback { which ->
                                if (which == 0) {//取消
                                } else if (which == 1) {//确定
                                    //判断用户是否授予了存储权限
                                    if (ActivityCompat.checkSelfPermission(
                                            this@PreferenceActivity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        )
                                        != PackageManager.PERMISSION_GRANTED
                                    ) {
                                        //申请存储权限
                                        ActivityCompat.requestPermissions(
                                            this@PreferenceActivity,
                                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                            requestFilePermissionCode
                                        )
                                    } else {
                                        // This path runs only when permission is already granted.
                                        VersionUpdateUtils(
                                            this@PreferenceActivity,
                                            true, null
                                        )
                                            .updateVersion(
                                                it.data?.fileUrl ?: ""
                                            )
                                    }
                                }
                            }
                        }
                        alertDialog.showDialog(supportFragmentManager)
                    } else {
                        toast("已是最新版本啦～")
                    }
                }
            }
        })
    }

    /**
     * The same code is passed to requestPermissions and checked in onRequestPermissionsResult.
     */
    internal val requestFilePermissionCode = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both a successful result and the install request code are needed before installing from
        // apkLocalPath.
        if (resultCode == Activity.RESULT_OK && requestCode == 9999) {
            Utils.installApk(this, apkLocalPath)
        }
    }

    /**
     * Dispatches on the view id, and ids not listed here are ignored.
     */
    fun onPreferenceViewClick(view: View) {
        when (view.id) {
            R.id.tv_update -> {
                showLoading()
                preferenceViewModel.checkAppVersion()
            }
            R.id.tv_logout -> {
                ImRongHelper.getInstance().loginOut()
                // RESULT_OK tells the calling screen that a logout happened.
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.tv_contact -> {
                startActivity<ContactActivity>()
            }
            R.id.tv_about -> {
                startActivity<AccountActivity>()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering pairs with the registerReceiver call in onCreate.
        unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

    //拒绝允许
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode != requestFilePermissionCode) {//不是文件权限
            return
        }
        // firstOrNull handles an empty grantResults array. Neither branch acts, so after granting
        // permission the user has to tap the upgrade button again to start the download.
        when (grantResults.firstOrNull()) {
            PackageManager.PERMISSION_GRANTED -> {//同意授权
            }
            PackageManager.PERMISSION_DENIED -> {//拒绝授权
            }
        }
    }
}
