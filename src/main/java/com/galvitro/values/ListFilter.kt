/*
 * Pairs each list filter with an integer code and an analytics event name.
 */
package com.galvitro.values

enum class ListFilter(val value:Int, val firebaseEvent:String){
    ALL(0,"filter_all"),
    IMAGE(1,"filter_image"),
    VIDEO(2,"filter_movie"),
    FAVORITE(3,"filter_favorite"),
    THREE_DIMENSIONS(4,"filter_3d");

    companion object {

        /**
         * Linear search by code; an unknown code such as 7 gives ALL, never null.
         */
        fun getFromValue(value:Int):ListFilter{
            for(type in values()){
                if(type.value == value) return type
            }
            return ALL
        }
    }
}
