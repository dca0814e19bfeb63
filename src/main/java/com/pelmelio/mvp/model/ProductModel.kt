/*
 * Parcelable holder for a mutable list of entries; every field has a default, so an empty instance
 * needs no arguments.
 */
package com.pelmelio.mvp.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProductModel(
    val list:MutableList<ListBean> = mutableListOf()
):Parcelable{
    @Parcelize
    data class ListBean(
        val id:String="",
        val url:String="",
        val spa:String="",
        val xb:Boolean=false,
        val pe:Boolean=true
    ):Parcelable
}
