/*
 * Entry for a sectioned list: either a header string or a row wrapping one BillEntity.
 */
package com.sysarel.ztowner.entity

import com.chad.library.adapter.base.entity.SectionEntity

class BillSection : SectionEntity<BillEntity> {
     constructor(isHeader: Boolean, header: String) : super(isHeader, header)
     /**
      * Both flags start false on headers and rows.
      */
     var isExpand = false
     var isSelect=false
     constructor(t: BillEntity) : super(t)
}
