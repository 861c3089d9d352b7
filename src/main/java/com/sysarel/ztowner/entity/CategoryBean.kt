/*
 * Holds one category record as plain strings, and every field defaults to empty, so an instance
 * can be built with no arguments.
 */
package com.sysarel.ztowner.entity

data class CategoryBean(val id:String="",
                        val name:String="",
                        val amount:String="",
                        val code:String="",
                        val icon:String="",
                        val img:String="",
                        val month:String="",
                        val num:String="",
                        val year:String="")
