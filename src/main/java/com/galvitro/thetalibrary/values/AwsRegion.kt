/*
 * Maps numeric region ids to region name strings.
 */
package com.galvitro.thetalibrary.values

enum class AwsRegion(val id: Int, val region: String) {

    US_EAST_1(0, "us-east-1"),
    AP_NORTHEAST_1(1, "ap-northeast-1"),
    US_WEST_2(2, "us-west-2"),
    US_WEST_1(3, "us-west-1"),
    AP_SOUTHEAST_1(4, "ap-southeast-1"),
    AP_SOUTHEAST_2(6, "ap-southeast-2"),
    SA_EAST_1(7, "sa-east-1"),
    ;

    companion object {
        /**
         * Never returns null: an id with no entry, such as 5, or a null id falls back to
         * US_EAST_1.
         */
        fun getFromValue(id: Int?): AwsRegion {
            return values().find { it.id == id } ?: US_EAST_1
        }
    }
}
