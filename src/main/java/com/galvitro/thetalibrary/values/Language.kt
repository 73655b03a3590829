/*
 * Pairs each supported language with its tag string, such as en-US or ja.
 */
package com.galvitro.thetalibrary.values

enum class Language constructor(val value: String) {
    EN_US("en-US"),
    EN_GB("en-GB"),
    JA("ja"),
    FR("fr"),
    DE("de"),
    ZH_TW("zh-TW"),
    ZH_CN("zh-CN"),
    IT("it"),
    KO("ko"),
}
