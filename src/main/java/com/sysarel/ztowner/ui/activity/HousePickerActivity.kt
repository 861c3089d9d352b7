/*
 * Walks the user down a hierarchy one level per BuildingFragment, starting from the
 * SimpleMapEntity passed as "data". Each pick reaches onBuildingPicked, which appends the name to
 * the header and to buildingNames. It then either pushes a fragment for the next level or, at a
 * dataType 6 entry, hands the joined path to HouseBindActivity and closes. Back pops one level at
 * a time, and from the root it leaves the activity normally.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseInfoEntity
import com.sysarel.ztowner.entity.SimpleMapEntity
import com.sysarel.ztowner.ui.fragment.BuildingFragment
import kotlinx.android.synthetic.main.activity_house_picker.*
import org.jetbrains.anko.startActivity

class HousePickerActivity : BaseActivity() {

    private val simpleMap by lazy {
        intent.getParcelableExtra<SimpleMapEntity>("data")
    }

    /**
     * Index of the visible fragment. Between picks, fragments.size is currentPos + 1 and
     * buildingNames.size is currentPos, and onBackPressed relies on this when removing by index.
     */
    private var currentPos = 0
    private val communityStr = StringBuilder()
    private val buildingNames: ArrayList<String> = ArrayList()
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun getLayoutResId(): Int {
        return R.layout.activity_house_picker
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        tv_building.text = "当前项目：${simpleMap?.name}"
        communityStr.append(simpleMap?.name)

        fragments.clear()
        buildingNames.clear()

        // Requires the "data" extra. The root fragment sits at index 0 and onBackPressed never
        // removes it.
        fragments.add(BuildingFragment.newInstance(simpleMap!!))
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragments[currentPos])
            .show(fragments[currentPos])
            .commit()
    }

    fun onBuildingPicked(data: SimpleMapEntity) {
        tv_building.text = "${tv_building.text}${data.name}"
        buildingNames.add(data.name)

        //选中房间,完成整个流程跳转到绑定房屋页面
        if (data.dataType == 6) {
            // Names are joined with no separator, e.g. picks B1 then U2 give "B1U2" as the
            // building text.
            val buildingStringBuilder = StringBuilder()
            for (name in buildingNames) {
                buildingStringBuilder.append(name)
            }
            startActivity<HouseBindActivity>(
                "data" to HouseInfoEntity(
                    communityStr.toString(),
                    buildingStringBuilder.toString(),
                    data
                )
            )
            finish()
        } else {
            fragments.add(BuildingFragment.newInstance(data))
            // Earlier fragments are hidden rather than removed, so going back shows them again
            // with their state intact.
            ++currentPos
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragments[currentPos])
                .hide(fragments[currentPos - 1])
                .show(fragments[currentPos])
                .commit()
        }
    }

    override fun onBackPressed() {
        if (currentPos >= 1) {
            supportFragmentManager.beginTransaction()
                .remove(fragments[currentPos])
                .show(fragments[currentPos - 1])
                .commit()
            fragments.removeAt(currentPos)
            // The name for level currentPos was added by the pick that created that fragment, one
            // index lower. The label is then rebuilt from what remains, e.g. project A with picks
            // B1 and U2 goes back to A followed by B1.
            buildingNames.removeAt(currentPos - 1)
            --currentPos
            val buildingStringBuilder = StringBuilder()
            for (name in buildingNames) {
                buildingStringBuilder.append(name)
            }
            tv_building.text = "当前项目：${communityStr}${buildingStringBuilder}"
        } else {
            super.onBackPressed()
        }
    }
}
