/*
 * Walks the user through a building, sub-building and floor pick by swapping one fragment at a
 * time into mainFrame. Each public pick method appends the chosen text to the tv_building header,
 * so it builds up the whole path. The expected order is onBuildingPicked, then
 * onBuildingSubPicked, then onRoomPicked, which opens HouseBindActivity.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.SimpleMapEntity
import com.sysarel.ztowner.ui.fragment.BuildingFragment
import com.sysarel.ztowner.ui.fragment.BuildingSubFragment
import com.sysarel.ztowner.ui.fragment.FloorFragment
import kotlinx.android.synthetic.main.activity_building.*
import org.jetbrains.anko.startActivity

class BuildingActivity : BaseActivity() {
    /**
     * Read lazily from the "data" extra. It is null when the extra is absent, and the header then
     * shows the literal text "null".
     */
    private val simpleMap: SimpleMapEntity? by lazy {
        intent.getParcelableExtra<SimpleMapEntity>("data")
    }

    override fun getLayoutResId(): Int = R.layout.activity_building

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        tv_building.text = "当前项目：${simpleMap?.name}"
        supportFragmentManager.beginTransaction().replace(R.id.mainFrame, BuildingFragment()).commit()
    }

    fun onBuildingPicked(building: String) {
        // Appends rather than replaces. For example, after picks "A" and "2" the label ends with "
        // A 2".
        tv_building.text = "${tv_building.text} $building"
        // The replace adds no back-stack entry, so earlier steps are not kept as fragment history.
        supportFragmentManager.beginTransaction().replace(R.id.mainFrame, BuildingSubFragment()).commit()
    }

    fun onBuildingSubPicked(building: String) {
        tv_building.text = "${tv_building.text} $building"
        supportFragmentManager.beginTransaction().replace(R.id.mainFrame, FloorFragment()).commit()
    }

    fun onRoomPicked(room: String) {
        tv_building.text = "${tv_building.text} $room"
        // Posting on the label delays the new activity by 200 ms, so the full path is shown
        // briefly before this screen finishes.
        tv_building.postDelayed({
            startActivity<HouseBindActivity>()
            finish()
        }, 200)
    }
}
