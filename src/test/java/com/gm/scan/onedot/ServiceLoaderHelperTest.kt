/*
 * Checks that ServiceLoaderHelper yields exactly one CoroutineExceptionHandler and exactly one
 * MainDispatcherFactory. It also checks that the dispatcher built from that factory runs
 * coroutines on the main looper's thread. The file-level opt-in is needed because
 * MainDispatcherFactory is internal coroutines API.
 */
@file:OptIn(InternalCoroutinesApi::class)

package com.gm.scan.onedot

import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ServiceLoaderHelper

@RunWith(RobolectricTestRunner::class)
class ServiceLoaderHelperTest {
    @Test
    fun eachLoaderYieldsOneWorkingInstance() {
        val handlers = ServiceLoaderHelper.loadExceptionHandlers()
        assertTrue(handlers.next() is CoroutineExceptionHandler)
        assertFalse(handlers.hasNext())

        val factories = ServiceLoaderHelper.loadMainDispatcherFactories()
        // The factory receives an empty list of all factories and builds its dispatcher from that.
        val dispatcher = (factories.next() as MainDispatcherFactory).createDispatcher(emptyList())
        assertFalse(factories.hasNext())
        var thread: Thread? = null
        // The launch is only queued on the main looper, so it runs only when the wait idles the
        // looper.
        CoroutineScope(dispatcher).launch { thread = Thread.currentThread() }
        idleUntil("the main dispatcher") { thread != null }
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}
