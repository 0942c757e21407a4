/*
 * Drives PigeonChannelHandler as the Flutter engine and Firebase would, and collects each answer
 * through a CompletableFuture. Each test uses its own app name, so FirestoreLookup gives it
 * separate documents. The logging flag is shared by all tests.
 */
package camerax.pigeon

import executors.MainExecutor
import firestore.*
import org.junit.Assert.*
import org.junit.Test
import support.InstanceContainer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.*

class PigeonChannelHandlerTest {
  // Returns the future without waiting, for calls such as 16 that stay unanswered until another
  // call wakes them.
  private fun post(variant: Int, vararg args: Any?) =
      CompletableFuture<Any?>().also { answer -> PigeonChannelHandler(variant).onMessage(arrayListOf(*args)) { answer.complete(it) } }

  // Waits at most five seconds, so a call that never answers fails the test with TimeoutException.
  private fun send(variant: Int, vararg args: Any?) = post(variant, *args).get(5, TimeUnit.SECONDS)

  private fun set(app: AppRef, path: String, data: Map<String, Any?>) = send(19, app, RequestData(path, data, null))

  private fun read(app: AppRef, path: String, source: Int) = send(21, app, RequestData(path, null, ReadOptions(source)))

  @Test fun createGivesSharedSchedulersOrTheMainExecutor() {
    val container = object : InstanceContainer {}
    val schedulers = listOf(26, 27, 28).map { PigeonChannelHandler(it).create(container) as ScheduledExecutorService }
    assertEquals(3, schedulers.toSet().size)
    // A second create for 26 gives the same scheduler, so schedulers are shared rather than made
    // per call.
    assertSame(schedulers[0], PigeonChannelHandler(26).create(container))
    assertSame(MainExecutor.INSTANCE, PigeonChannelHandler(null, 5).create(container))
    val command = FutureTask { true }
    MainExecutor.INSTANCE.execute(command)
    assertTrue(command.get(5, TimeUnit.SECONDS))
    PigeonChannelHandler(3).onEvent(events.Event())
  }

  @Test fun onReplyTakesSuccessErrorsAndOtherRepliesButCastsTheCode() {
    for (variant in 0..3) {
      for (reply in listOf(listOf("value"), listOf("code", "message", null), "not a list")) PigeonChannelHandler(variant).onReply(reply)
      // A code that is not a String fails the cast in onReply.
      assertTrue(runCatching { PigeonChannelHandler(variant).onReply(listOf(1, "message", null)) }.exceptionOrNull() is ClassCastException)
    }
  }

  @Test fun documentsAreSetUpdatedReadAndDeleted() {
    val app = AppRef("documents")
    set(app, "users/ada", mapOf("born" to 1815L))
    set(app, "users/alan", mapOf("born" to 1912L))
    // An update merges its fields into the existing document, as the read at source 1 shows.
    assertEquals(listOf(null), send(20, app, RequestData("users/ada", mapOf("name" to "Ada"), null)))
    assertEquals(listOf(mapOf("born" to 1815L, "name" to "Ada")), send(10, app, "users/ada", ReadOptions(1)))
    assertEquals(listOf(null), send(22, app, RequestData("users/alan", null, null)))
    assertEquals(listOf(null), read(app, "users/alan", 0))
    assertEquals("not-found", (send(20, app, RequestData("users/alan", mapOf(), null)) as List<*>)[0])
    val batch = listOf(listOf("delete", "users/ada", null), listOf("update", "users/grace", mapOf("born" to 1906L)))
    // Grace has no document, so the whole batch fails and Ada's delete is applied only by the next
    // send.
    assertEquals("not-found", (send(9, app, batch) as List<*>)[0])
    assertEquals(listOf(null), send(9, app, batch.take(1)))
    assertEquals(listOf(null), read(app, "users/ada", 0))
  }

  @Test fun networkTerminateAndPersistence() {
    val app = AppRef("network")
    assertEquals(listOf(null), send(13, app))
    set(app, "users/ada", mapOf("born" to 1815L))
    // With the network off, the set still succeeds, but a server read answers unavailable.
    assertEquals("unavailable", (read(app, "users/ada", 1) as List<*>)[0])
    val waited = post(16, app)
    Thread.sleep(200)
    // 16 waits on the instance's monitor. wait releases that monitor, so the next call can enter
    // and wake it.
    assertFalse(waited.isDone)
    assertEquals(listOf(null), send(14, app))
    assertEquals(listOf(null), waited.get(5, TimeUnit.SECONDS))
    assertEquals(listOf(null), send(15, app))
    // After 15, the server read succeeds again and the document is still there.
    assertEquals(listOf(mapOf("born" to 1815L)), read(app, "users/ada", 1))
    assertEquals(listOf(null), send(12, app))
    assertEquals(listOf(null), read(app, "users/ada", 2))
  }

  @Test fun loggingAndIndexes() {
    val app = AppRef("logging")
    val out = System.out
    val printed = ByteArrayOutputStream()
    System.setOut(PrintStream(printed, true))
    try {
      send(18, true)
      set(app, "users/ada", mapOf())
    } finally {
      // Logging is a process-wide flag, so it is switched off again even if set fails.
      send(18, false)
      System.setOut(out)
    }
    assertTrue(printed.toString().contains("users/ada"))
    for (answer in listOf(send(17, app, "{}"), send(11, app, 0), send(11, app, 1), send(11, app, 2))) assertEquals(listOf(null), answer)
  }

  @Test fun queriesFilterOrderAndLimit() {
    val app = AppRef("queries")
    for ((path, born) in listOf("users/ada" to 1815L, "users/alan" to 1912L, "users/grace" to 1906L, "users/tim" to "1955", "old/users/kurt" to 1906L)) {
      set(app, path, mapOf("born" to born))
    }
    val query = QueryParameters(listOf(listOf("born", "<", 1910L)), listOf(listOf("born", true)), 1L)
    // born < 1910 keeps Ada at 1815 and Grace at 1906, and Tim's string never compares. Sorting
    // descending puts Grace first, and the limit keeps only her.
    assertEquals(listOf("users/grace"), ((send(23, app, "users", false, query, null) as List<*>)[0] as Map<*, *>).keys.toList())
    val group = QueryParameters(listOf(listOf("born", "==", 1906L)), null, null)
    // As a group query, Kurt's nested users collection counts too. With no ordering, the keys
    // follow the sorted document map.
    assertEquals(listOf("old/users/kurt", "users/grace"), ((send(23, app, "users", true, group, null) as List<*>)[0] as Map<*, *>).keys.toList())
    val unknown = QueryParameters(listOf(listOf("born", "~", 1L)), null, null)
    assertEquals("IllegalArgumentException", (send(23, app, "users", false, unknown, null) as List<*>)[0])
    val specs = listOf(AggregateSpec(1, "born"), AggregateSpec(7, null), AggregateSpec(0, null), AggregateSpec(2, "born"))
    // Type 7 is dropped. Count is 4 with Tim, while sum 1815 + 1912 + 1906 = 5633 skips his
    // string, and the average divides by those three numbers.
    assertEquals(listOf(listOf(listOf(1, "born", 5633L), listOf<Any?>(0, null, 4L), listOf(2, "born", 5633 / 3.0))), send(24, app, "users", null, 0, specs, false))
  }
}
