/*
 * Launches external navigation apps. It first asks the package manager whether the Amap or Baidu
 * Map app is installed. It then builds a scheme URI from an encoded destination name or address
 * and the coordinates, and starts an intent with it. A toast is shown when the app is absent or an
 * address argument is empty. It also converts a coordinate pair into the Baidu system and rounds
 * doubles as pure calculations. getInstans hands out a lazily created shared instance, and LngLat
 * carries one longitude and latitude pair.
 */
package com.sysarel.ztowner.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.math.BigDecimal;

public class MapUtils {

    private static volatile MapUtils mapUtils;
    /**
     * Checked with checkApkExist and set as the intent package, so the Amap intents open only that
     * app.
     */
    private final String GAODE_PACKAGE_NAME = "com.autonavi.minimap";//高德地图

    /**
     * Checked with checkApkExist before the Baidu intents, which set no package, so any handler of
     * the scheme may open them.
     */
    private final String BAIDU_PACKAGE_NAME = "com.baidu.BaiduMap";//百度地图
    /**
     * π scaled by 3000/180; bd_encrypt uses it as the frequency of its small sine and cosine
     * corrections.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    public MapUtils() {
    }

    /**
     * 获取MapUtils实例，单例模式
     *
     * @return
     */
    public static MapUtils getInstans() {
        // Creates the shared instance on the first call; because the constructor is public,
        // separate instances can also be made.
        if (mapUtils == null) {
            mapUtils = new MapUtils();
        }
        return mapUtils;
    }


    /**
     * 使用高德地图导航到地址
     *
     * @param context
     * @param address
     */
    public void gaodeMap(Context context, String address) {

        // A null or empty address stops here with a toast, before any install check.
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(context, "无效地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkApkExist(context, GAODE_PACKAGE_NAME)) {
            StringBuffer stringBuilder = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
            stringBuilder.append("&dname=").append(Uri.encode(address));
            stringBuilder.append("&dev=").append(0);
            stringBuilder.append("&t=").append(0);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuilder.toString()));
            intent.setPackage(GAODE_PACKAGE_NAME);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "您未安装高德地图，请下载安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用高德地图导航经纬度
     *
     * @param context
     * @param dlatitude
     * @param dlongitude 经度
     * @param title
     */
    public void gaodeMap(Context context, double dlatitude, double dlongitude, String title) {
        if (checkApkExist(context, GAODE_PACKAGE_NAME)) {
            StringBuffer stringBuilder = new StringBuffer("amapuri://route/plan/?sid=");
            stringBuilder.append("&dlat=").append(dlatitude);
            stringBuilder.append("&dlon=").append(dlongitude);
            stringBuilder.append("&dname=").append(Uri.encode(title));
            stringBuilder.append("&dev=").append(1);
            stringBuilder.append("&t=").append(0);
            /**
             * 摩的
             */
            stringBuilder.append("&rideType=").append("elebike");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuilder.toString()));
            intent.setPackage(GAODE_PACKAGE_NAME);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "您未安装高德地图，请下载安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param context
     * @param address 百度地图地址
     */
    public void baiduMap(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(context, "无效地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkApkExist(context, BAIDU_PACKAGE_NAME)) {
            // Exceptions from parsing the URI or starting the activity are caught and only
            // printed, so the caller gets no failure signal.
            try {
                // No action or package is set; only the data URI decides which activity opens.
                Intent intent = new Intent();
                // The address is encoded, so characters such as & or # stay part of it.
                String url = "baidumap://map/geocoder?src=openApiDemo&address=" + Uri.encode(address);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "您未安装百度地图，请下载安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用百度地图导航经纬度
     *
     * @param context    上下文
     * @param dLatitude  需要导航到的纬度
     * @param Dlongitude 需要导航到的经度
     * @param title      目的地名称
     */
    public void baiduMap(Context context, double dLatitude, double Dlongitude, String title) {
        if (checkApkExist(context, BAIDU_PACKAGE_NAME)) {
            try {
                Intent intent = new Intent();
                StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction?destination=");
                stringBuffer.append("name:");
                stringBuffer.append(Uri.encode(title));
                stringBuffer.append("|latlng:");
                stringBuffer.append(dLatitude);
                stringBuffer.append(",");
                stringBuffer.append(Dlongitude);
                stringBuffer.append("&mode=");
                stringBuffer.append("driving");
                // The coordinates are always labelled bd09ll for the receiving app, whatever
                // system the caller used.
                stringBuffer.append("&coord_type=");
                stringBuffer.append("bd09ll");
                stringBuffer.append("&src=com.example.navi");
                intent.setData(Uri.parse(stringBuffer.toString()));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "您未安装百度地图，请下载安装", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 高德地图转换成百度地图
     *
     * @param lngLat_gd 高德经纬度对象
     * @return
     */
    public LngLat bd_encrypt(LngLat lngLat_gd) {
        // Treats longitude as x and latitude as y, nudges the polar radius and angle by tiny sine
        // and cosine terms, converts back, then adds 0.0065 and 0.006. Example: input (0, 0) gives
        // z = 0 and theta = 0.000003, so the result is longitude 0.0065, latitude 0.006.
        double x = lngLat_gd.getLongitude();
        double y = lngLat_gd.getLantitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x_pi * x);

        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;

        // Latitude is passed first, matching the constructor's parameter order.
        return new LngLat(bd_lat, bd_lon);
    }

    /**
     * 保留几位小数，四舍五入
     *
     * @param digit 要保留几位小数
     * @param in    需要进行位数保留的数字
     * @return
     */
    private double dataDigit(int digit, double in) {
        // The BigDecimal holds the exact binary value of the double and is rounded half up; digit
        // 4 turns 3.14159 into 3.1416.
        BigDecimal d = new BigDecimal(in);
        d = d.setScale(digit, BigDecimal.ROUND_HALF_UP);
        return d.doubleValue();
    }

    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false without querying the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // An uninstalled package throws NameNotFoundException, which maps to false; other
            // exceptions propagate to the caller.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 经纬度实体类
     */
    public static class LngLat {
        //经度
        private double longitude;
        //纬度
        private double latitude;

        public LngLat() {
        }

        /**
         * Latitude is the first parameter and longitude the second, the reverse of the class
         * name's order.
         */
        public LngLat(double lantitude, double longitude) {
            this.longitude = longitude;
            this.latitude = lantitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        /**
         * Reads the latitude field; setLantitude writes the same field.
         */
        public double getLantitude() {
            return latitude;
        }

        public void setLantitude(double lantitude) {
            this.latitude = lantitude;
        }

        @Override
        public String toString() {
            return "LngLat{" +
                    "longitude=" + longitude +
                    ", lantitude=" + latitude +
                    '}';
        }
    }
}
