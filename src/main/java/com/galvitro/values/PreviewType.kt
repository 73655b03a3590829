/*
 * Integer-coded preview modes, with lookup by code and a cycle for stepping between modes.
 */
package com.galvitro.values

enum class PreviewType(val value:Int){
    NONE(0),
    EQUI(1),
    FULL(2),
    OFF(3);

    companion object {

        fun getFromValue(value:Int): PreviewType {
            for(type in values()){
                if(type.value == value) return type
            }
            return NONE
        }

        /**
         * Cycles NONE, EQUI, FULL, then back to NONE; OFF is never returned and also steps to
         * NONE.
         */
        fun getNext(previewType: PreviewType):PreviewType{
            return when(previewType){
                NONE -> EQUI
                EQUI -> FULL
                FULL -> NONE
                OFF -> NONE
            }
        }

    }
}
