/*
 * Wraps a click listener so that clicks arriving within 1000 ms of the last accepted click are
 * dropped.
 */
package com.galvitro.common.utils

import android.view.View

/**
 * clickイベント
 * 2重タップ防止
 */
fun View.setSafeClickListener(listener: () -> Unit) {
    var pushedAt = 0L
    setOnClickListener {
        if ((System.currentTimeMillis() - pushedAt) < 1000) return@setOnClickListener
        pushedAt = System.currentTimeMillis()
        listener()
    }
}
