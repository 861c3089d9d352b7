/*
 * Runs the launch screen: after a two-second delay it asks for privacy-policy consent once, then
 * checks the server for a newer app version and either forces an update or moves on. Consent is
 * kept as the "agree_app_policy" boolean, so later launches go straight to
 * PreferenceViewModel.checkAppVersion, whose result arrives through the checkVersionModel observer
 * registered in onCreate. A forced update goes through the storage permission request, a download,
 * and an install launched with request code 9999. The url, apkLocalPath and installListener fields
 * carry state between those separate callbacks.
 */
package com.sysarel.ztowner.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.dialog.PolicyDialog
import com.sysarel.zhongtian.extension.isNewerVersion
import com.sysarel.zhongtian.extension.getBoolean
import com.sysarel.zhongtian.extension.putBoolean
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.extension.isGuest
import com.sysarel.ztowner.ui.viewmodel.PreferenceViewModel
import com.garbenor.download.DownloadLibrary
import com.garbenor.download.service.ApkDownLoadListener
import com.garbenor.download.utils.Utils
import com.garbenor.download.utils.VersionUpdateUtils
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Lazily created and bound to this activity, so the observer in onCreate and the delayed
     * checkAppVersion calls share one ViewModel instance.
     */
    internal val preferenceViewModel by lazy { ViewModelProviders.of(this).get(PreferenceViewModel::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a newer version marked as forced returns early and leaves the splash open; every
        // other result, including a failed status or a missing versionCode, ends in gotoNext.
        preferenceViewModel.checkVersionModel.observe(this, Observer { result ->
            if (result.status == Constants.RESPONSE_OK) {
                val lastVersion = result.data?.versionCode
                if (!lastVersion.isNullOrEmpty()) {
                    // The server's versionCode string is compared with the installed versionName,
                    // not with the numeric version code.
                    val version = packageManager.getPackageInfo(packageName, 0).versionName
                    // A non-forced update falls through to gotoNext() like any other result.
                    if (isNewerVersion(lastVersion, version)) {
                        if (result.data?.forcedUpdate == 1) {
                            // Kept in a field because, when permission must be requested first,
                            // the download starts later in onRequestPermissionsResult.
                            url = result.data?.fileUrl ?: ""
                            val dialog = AlertDialog.newInstance("强制升级", result.data?.versionBulletin
                                    ?: "", "拒绝并退出", "立即升级", true)
                            dialog.setCallback {
                                when (it) {
                                    // Refusing the forced update closes the app instead of letting
                                    // it continue on the old version.
                                    0 -> {
                                        finish()
                                    }
                                    1 -> {
                                        // Without write permission the download is deferred until
                                        // the permission result arrives; with it, the download
                                        // starts at once.
                                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestFilePermissionCode)
                                        } else {
                                            // The listener is registered before the download
                                            // starts so that downLoadSuccess reaches
                                            // installListener.
                                            DownloadLibrary.setApkDownLoadListener(installListener)
                                            val versionUpdateUtils = VersionUpdateUtils(this, true, null)
                                            versionUpdateUtils.updateVersionDialog(url)
                                        }
                                    }
                                }
                            }
                            dialog.showDialog(supportFragmentManager)
                            return@Observer
                        }
                    }
                }
            }
            gotoNext()

        })
        iv_logo.postDelayed({
            // The flag is written only by the agree button below, so the dialog shows on every
            // launch until the user agrees.
            val isAgree = getBoolean("agree_app_policy", false)
            when {
                isAgree -> preferenceViewModel.checkAppVersion()
                else -> {
                    val policy = getString(R.string.app_policy)
                    val sp = SpannableString(policy)
                    val start = policy.indexOf("《")
                    // The +1 makes the span cover the closing bracket, since span ends are
                    // exclusive: with 《 at index 4 and 》 at 9, the span is 4..10.
                    val end = policy.indexOf("》") + 1
                    sp.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorTheme)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    sp.setSpan(object : ClickableSpan() {
                        // Left empty so the clickable span does not apply the default link colour
                        // and underline, leaving only the ForegroundColorSpan colour.
                        override fun updateDrawState(ds: TextPaint) {
                        }

                        override fun onClick(widget: View) {
                            startActivity<WebViewActivity>(
                                    "title" to "示例社区隐私条款",
                                    "key" to "privacyPolicy"
                            )
                        }
                    }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    val dialog = PolicyDialog.newInstance(getString(R.string.app_policy_title)
                            , sp,
                            getString(R.string.disagree_exit),
                            getString(R.string.agree))
                    dialog.setCallback {
                        when (it) {
                            0 -> {
                                finish()
                            }
                            1 -> {
                                // Consent is saved before the version check so that it holds even
                                // if the update path closes the app.
                                putBoolean("agree_app_policy", true)
                                preferenceViewModel.checkAppVersion()
                            }
                        }

                    }
                    dialog.showDialog(supportFragmentManager)
                }
            }

        }, 2000)
    }


    /**
     * Guests close the splash without opening another screen; owners go to MainActivity; the
     * splash finishes in both cases.
     */
    internal fun gotoNext() {
        when (isGuest()) {
            true -> {/*visitor*/
            }
            false -> {/*owner*/
                startActivity<MainActivity>()
            }
        }
        finish()
    }

    var url = ""
    /**
     * Passed to requestPermissions and matched here, so unrelated permission results are ignored.
     */
    val requestFilePermissionCode = 0x000001
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestFilePermissionCode) {
            // firstOrNull also treats an empty result array, as from a cancelled request, as a
            // denial, which closes the app.
            if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
                //表示安卓系统没有读写文件的权限，不下载
                Toast.makeText(this, "更新应用，需要文件访问权限", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                DownloadLibrary.setApkDownLoadListener(installListener)
                val versionUpdateUtils = VersionUpdateUtils(this, true, null)
                versionUpdateUtils.updateVersion(url)
            }
        }

    }

    private var apkLocalPath = ""

    /**
     * Stores the downloaded file path so onActivityResult can install that same file after the
     * install step returns.
     */
    private val installListener = object : ApkDownLoadListener {
        override fun downLoadSuccess(it: String) {
            this@SplashActivity.apkLocalPath = it
            Utils.startInstall(this@SplashActivity, it, 9999)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9999 is the request code given to Utils.startInstall; a result other than RESULT_OK
        // counts as a failed update and closes the app.
        if (requestCode == 9999) {
            when (resultCode) {
                RESULT_OK -> {
                    Utils.installApk(this, apkLocalPath)
                }
                else -> {
                    Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

        }
    }


}
