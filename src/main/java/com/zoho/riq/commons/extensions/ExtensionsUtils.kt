/*
 * Adds a ViewGroup inflate shortcut and an unsynchronized lazy delegate helper.
 */
@file:JvmName("ExtensionsUtils")

package com.zoho.riq.commons.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

public fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/**
 * Uses LazyThreadSafetyMode.NONE, so it suits values read from one thread only.
 */
fun <T> androidLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
