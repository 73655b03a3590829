/*
 * Names three settings categories as enum constants: SHOOTING, BRACKET and MY_SETTING.
 */
package com.galvitro.ui.settings.values

enum class SettingsType {
    SHOOTING,
    BRACKET,
    MY_SETTING
}
