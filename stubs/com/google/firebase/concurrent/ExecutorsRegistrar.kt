// Stand-in for Firebase's executor registrar, which is not served here: three shared scheduled
// executors, each made on first use, on daemon threads.
package com.google.firebase.concurrent

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ExecutorsRegistrar {
  @JvmField val a = Shared()
  @JvmField val b = Shared()
  @JvmField val c = Shared()

  class Shared {
    private val executor by lazy { Executors.newScheduledThreadPool(1) { Thread(it).apply { isDaemon = true } } }

    fun get(): ScheduledExecutorService = executor
  }
}
