// Stand-in for the Flutter Firebase core plugin, which is not served here: its cached thread pool,
// on daemon threads.
package io.flutter.plugins.firebase.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object FlutterFirebasePlugin {
  @JvmField val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
}
