/*
 * The map apps are checked in a fixed order, AMap first and then Baidu. The route goes to the
 * first one found as a deep-link URI aimed at that package, with both point names URI-encoded. If
 * neither app is present, only a toast is shown.
 */
package com.sysarel.ztowner.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Opens a driving route from the start point to the destination in the first installed map app.
 */
object MapNavUtils {
    private const val AMAP_PACKAGE = "com.autonavi.minimap"
    private const val BAIDU_PACKAGE = "com.baidu.BaiduMap"

    @JvmStatic
    fun toMapNav(activity: Activity?, slat: Double, slon: Double, sname: String, dlat: Double, dlon: Double, dname: String) {
        // A null activity makes the whole call do nothing.
        activity ?: return
        val utils = MapUtils.getInstans()
        when {
            utils.checkApkExist(activity, AMAP_PACKAGE) -> {
                val uri = "amapuri://route/plan/?sourceApplication=${activity.packageName}" +
                        "&slat=$slat&slon=$slon&sname=${Uri.encode(sname)}" +
                        "&dlat=$dlat&dlon=$dlon&dname=${Uri.encode(dname)}&dev=0&t=0"
                // setPackage sends the intent only to AMap, so no chooser appears even if other
                // apps handle the scheme.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(AMAP_PACKAGE))
            }
            utils.checkApkExist(activity, BAIDU_PACKAGE) -> {
                // This app takes BD-09 coordinates, so both points are converted first.
                val start = utils.bd_encrypt(MapUtils.LngLat(slat, slon))
                val dest = utils.bd_encrypt(MapUtils.LngLat(dlat, dlon))
                // coord_type=bd09ll tells Baidu that the latlng values are the converted ones.
                val uri = "baidumap://map/direction?origin=name:${Uri.encode(sname)}|latlng:${start.lantitude},${start.longitude}" +
                        "&destination=name:${Uri.encode(dname)}|latlng:${dest.lantitude},${dest.longitude}" +
                        "&coord_type=bd09ll&mode=driving&src=${activity.packageName}"
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(BAIDU_PACKAGE))
            }
            else -> Toast.makeText(activity, "您未安装地图应用，请下载安装", Toast.LENGTH_SHORT).show()
        }
    }
}
