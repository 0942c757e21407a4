/*
 * The single enum constant holds one daemon thread named main, so it never keeps the JVM from
 * exiting.
 */
package executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs commands one at a time, in order, on one thread of its own that stands for the app's main thread. */
enum class MainExecutor : Executor {
  INSTANCE;

  private val thread = Executors.newSingleThreadExecutor { Thread(it, "main").apply { isDaemon = true } }

  override fun execute(command: Runnable) = thread.execute(command)
}
