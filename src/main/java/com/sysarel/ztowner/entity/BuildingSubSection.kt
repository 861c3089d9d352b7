/*
 * Entry for a sectioned list whose header text and rows are both plain strings.
 */
package com.sysarel.ztowner.entity

import com.chad.library.adapter.base.entity.SectionEntity

class BuildingSubSection : SectionEntity<String> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(item:String) : super(item)
}
