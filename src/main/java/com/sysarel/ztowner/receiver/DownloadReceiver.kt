/*
 * The receiver keeps no state and reads the expected id from OwnerApp on each broadcast. So that
 * id must be stored before the download finishes, or the completion is ignored.
 */
package com.sysarel.ztowner.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garbenor.download.DownloadLibrary
import com.sysarel.ztowner.app.OwnerApp

/**
 * Listens to the system DownloadManager: when the download saved in OwnerApp.DOWNLOAD_ID completes
 * its local file goes to the apk download listener; a click on its notification opens the
 * downloads list.
 */
class DownloadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                // A missing extra gives -1, which is then compared with the stored id like any
                // other value.
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (id != OwnerApp.DOWNLOAD_ID) return
                val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // use closes the cursor, and a null query result skips everything. A download that
                // failed or is unfinished sends nothing to the listener.
                manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        == DownloadManager.STATUS_SUCCESSFUL) {
                        // COLUMN_LOCAL_URI holds a URI; only its path part is passed on, and a
                        // null path is dropped.
                        val path = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path
                        if (path != null) DownloadLibrary.getApkDownLoadListener()?.downLoadSuccess(path)
                    }
                }
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            DownloadManager.ACTION_NOTIFICATION_CLICKED ->
                context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
