/*
 * Helper extensions for Context that convert dp to pixels, read the app's version name, compare
 * dotted version strings, and read and write single values in the app's default SharedPreferences.
 * The preference helpers all open the same default preferences file, so they share one key space.
 * Every write goes through apply(), which returns before the value reaches disk.
 */
package com.sysarel.zhongtian.extension

import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager

fun Context.dp2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10dp at
    // density 2.75 gives 27.5 + 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

@Throws(PackageManager.NameNotFoundException::class)
fun Context.version(): String {
    val packageInfo = packageManager.getPackageInfo(packageName, 0)

    return packageInfo.versionName
}

/**
 * Compares the versions number by number, a missing number counting as 0: "1.10.0" is newer than
 * "1.9.0", and "1.0.36.1" than "1.0.36".
 */
fun isNewerVersion(last: String, current: String): Boolean {
    // Each dotted part must be a plain integer; a part such as "0-beta" makes toInt throw
    // NumberFormatException.
    val temCurrentVersions = current.split(".").map { it.toInt() }
    val temLastVersions = last.split(".").map { it.toInt() }
    for (index in 0 until maxOf(temCurrentVersions.size, temLastVersions.size)) {
        val currentNumber = temCurrentVersions.getOrElse(index) { 0 }
        val lastNumber = temLastVersions.getOrElse(index) { 0 }
        if (currentNumber != lastNumber) {
            // The result is decided at the first differing number and is true when last is the
            // larger there: last "1.10.0" against current "1.9.0" returns 9 < 10, which is true.
            // Equal versions fall through to false.
            return currentNumber < lastNumber
        }
    }
    return false
}

//缓存相关
fun Context.putString(key: String, value: String) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).apply()
}

fun Context.getString(key: String, def: String): String {
    // The platform getter is nullable, so the elvis falls back to def.
    return PreferenceManager.getDefaultSharedPreferences(this).getString(key, def) ?: def
}

fun Context.putBoolean(key: String, value: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, value).apply()
}

fun Context.getBoolean(key: String, def: Boolean): Boolean {
    return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, def)
}

fun Context.putLong(key: String, value: Long) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(key, value).apply()
}

fun Context.getLong(key: String, def: Long): Long {
    return PreferenceManager.getDefaultSharedPreferences(this).getLong(key, def)
}

fun Context.putStringSet(key: String, value: Set<String>) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet(key, value).apply()
}

fun Context.getStringSet(key: String, def: Set<String>): Set<String> {
    return PreferenceManager.getDefaultSharedPreferences(this).getStringSet(key, def) ?: def
}

fun Context.remove(key: String) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().remove(key).apply()
}

/**
 * Wipes every key in the default preferences file, including keys written by other code, not only
 * those set through these helpers.
 */
fun Context.clear() {
    PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply()
}
