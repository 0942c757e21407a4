// The start: does the hosts' part for PigeonChannelHandler and prints what comes back.
import camerax.pigeon.PigeonChannelHandler
import events.Event
import firestore.AggregateSpec
import firestore.AppRef
import firestore.QueryParameters
import firestore.ReadOptions
import firestore.RequestData
import support.InstanceContainer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask

fun main() {
  // Firebase's component runtime asks for executors and hands in an event.
  for (variant in listOf(26, 27, 28, 3)) {
    // The task returns the name of the thread that runs it. get() below shows which executor took
    // it and blocks until it has run.
    val command = FutureTask { Thread.currentThread().name }
    (PigeonChannelHandler(variant).create(object : InstanceContainer {}) as Executor).execute(command)
    println("create($variant): a command ran on ${command.get()}")
  }
  PigeonChannelHandler(0).onEvent(Event())

  // The Flutter engine delivers the Dart side's replies on the camera channels.
  for (variant in 0..3) {
    for (reply in listOf(listOf("value"), listOf("code", "message", null), "not a list")) PigeonChannelHandler(variant).onReply(reply)
  }
  println("onReply: variants 0 to 3 took a success, an error and a reply that is not a list")

  // ... and the Dart side's Firestore calls.
  fun send(variant: Int, vararg args: Any?) {
    val answer = CompletableFuture<Any?>()
    // The reply may come from another thread, so the future carries it back and get() waits for
    // it.
    PigeonChannelHandler(variant).onMessage(arrayListOf(*args)) { answer.complete(it) }
    println("onMessage($variant): ${answer.get()}")
  }
  val app = AppRef("example")
  // The test expects 18 with true to turn logging on, so the calls below print each path they
  // touch.
  send(18, true)
  send(19, app, RequestData("users/ada", mapOf("name" to "Ada", "born" to 1815L), null))
  send(19, app, RequestData("users/alan", mapOf("name" to "Alan", "born" to 1912L), null))
  send(10, app, "users/ada", ReadOptions(0))
  // born > 1800 keeps both documents, and true sorts born descending, so Alan comes before Ada.
  send(23, app, "users", false, QueryParameters(listOf(listOf("born", ">", 1800L)), listOf(listOf("born", true)), 5L), ReadOptions(0))
  // Over Ada and Alan this answers count 2, sum 1815 + 1912 = 3727 as a Long and average 1863.5.
  send(24, app, "users", null, 0, listOf(AggregateSpec(0, null), AggregateSpec(1, "born"), AggregateSpec(2, "born")), false)
}
