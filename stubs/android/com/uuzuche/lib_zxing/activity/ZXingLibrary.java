// Stand-in for lib_zxing ZXingLibrary: keeps the screen density the scanner screens would size themselves by.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    static float density = 1f;

    public static void initDisplayOpinion(Context context) {
        // Only density is kept; the library also records screen size.
        density = context.getResources().getDisplayMetrics().density;
    }
}
