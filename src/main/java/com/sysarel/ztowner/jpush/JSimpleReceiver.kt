/*
 * Broadcast receiver whose onReceive ignores the context and intent it gets and does nothing.
 */
package com.sysarel.ztowner.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class JSimpleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
