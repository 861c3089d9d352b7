package com.sysarel.ztowner.entity

/**
 *Description provide list data for others
 */
class ListResultModel<T>{
    var now:Int? = 0
    var list:List<T>? = null
        get(){
            // A null or empty list both read back as a new empty ArrayList, so callers can iterate
            // without null checks.
            if(field  == null || field?.isEmpty() == true){
                return ArrayList()
            }
            return field
        }

}
