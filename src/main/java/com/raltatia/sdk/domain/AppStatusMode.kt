package com.raltatia.sdk.domain

/**
 * Which app states a data-usage limit counts; stored by ordinal.
 */
enum class AppStatusMode {
    ANY,
    FOREGROUND,
    BACKGROUND
}
