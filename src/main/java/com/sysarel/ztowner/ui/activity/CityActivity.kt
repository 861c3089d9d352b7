/*
 * Drill-down city picker that keeps a stack of CityFragment levels. The fragments list holds the
 * stack and currentPos indexes the visible level. Each pick either returns the chosen city as the
 * activity result or pushes a child level for that city and hides the previous one. Back
 * navigation pops one level at a time and only leaves the screen from the root.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.CityEntity
import com.sysarel.ztowner.ui.fragment.CityFragment

class CityActivity : BaseActivity() {
    /**
     * Kept in step with currentPos, which always indexes the last element.
     */
    private val fragments = ArrayList<Fragment>()
    private var currentPos = 0

    override fun getLayoutResId(): Int = R.layout.activity_city

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragments.clear()
        fragments.add(CityFragment.newInstance("0"))
        // The toolbar goes through onBackPressed, so it pops a level instead of closing the
        // screen.
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { onBackPressed() }
        supportFragmentManager.beginTransaction().add(R.id.mainFrame, fragments[currentPos]).show(fragments[currentPos]).commit()
    }

    fun onCityPicked(pid: String, city: CityEntity) {
        // These four codes return immediately, whatever level they were picked from.
        when (city.citycode) {
            "010", "021", "022", "023" -> {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", city))
                finish()
            }
            else -> {
                if (pid != "0") {   //最后一级市，再选就直接返回了
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", city))
                    finish()
                    return
                }
                // Example: a root pick (pid "0") with another code adds a fragment for city.id and
                // moves currentPos from 0 to 1.
                fragments.add(CityFragment.newInstance(city.id))
                currentPos++
                supportFragmentManager.beginTransaction()
                    .add(R.id.mainFrame, fragments[currentPos])
                    .hide(fragments[currentPos - 1])
                    .show(fragments[currentPos]).commit()
            }
        }
    }

    override fun onBackPressed() {
        // Removes the top fragment and reshows the one below it, for example moving from level 1
        // to level 0. At the root the superclass handles back, and no result is set.
        if (currentPos >= 1) {
            supportFragmentManager.beginTransaction()
                .remove(fragments[currentPos])
                .show(fragments[currentPos - 1])
                .commit()
            fragments.removeAt(currentPos)
            currentPos--
        } else
            super.onBackPressed()
    }
}
