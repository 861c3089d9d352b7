package com.sysarel.ztowner.widget

import android.content.Context

/**
 * Banner indicator of short rounded bars, the current page drawn as a longer bar; colours come
 * from the banner.
 */
open class RectangleIndicator(context: Context?) : com.youth.banner.indicator.RectangleIndicator(context) {
    init {
        // Sizes are in dp. At density 3 a normal bar is 18 px and the selected one 42 px. toInt
        // truncates, so at density 1 the radius becomes 1 px.
        val dp = resources.displayMetrics.density
        config.setNormalWidth((6 * dp).toInt())
            .setSelectedWidth((14 * dp).toInt())
            .setHeight((3 * dp).toInt())
            .setRadius((1.5f * dp).toInt())
            .setIndicatorSpace((4 * dp).toInt())
    }
}
