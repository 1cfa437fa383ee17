/*
 * Exposes the coroutine dispatcher for shared code, here Kotlin's Default pool.
 */
package com.jetbrains.handson.mpp.mobile

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val applicationDispatcher: CoroutineDispatcher = Dispatchers.Default
