package com.sysarel.ztowner.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Header rows carry a title and item rows carry a single string.
 */
class BuildingSubSection(isHeader: Boolean, header: String) : SectionEntity<String>(isHeader, header) {
    constructor(item:String) : super(item)
}
