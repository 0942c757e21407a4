/*
 * Turns an aggregate query's values into one triple per spec and answers through ReplyCallback.
 */
package firestore

import aggregation.AggregateRequest
import callbacks.ReplyCallback

/**
 * Code 0: runs [request] and answers `[type, field, value]` for each of [specs] of type 0, 1 or 2,
 * in order. [source] 0, the server, is the only aggregate source.
 */
class AggregateTask(
    private val request: AggregateRequest, private val source: Int, private val specs: List<*>?,
    private val callback: ReplyCallback, @JvmField val variant: Int) : Runnable {
  override fun run() = callback.answer {
    val values = request.get().iterator()
    // Values pair with the kept specs by position, so a type-7 spec takes none. Too few values
    // make next() throw, which is answered as an error.
    specs!!.map { it as AggregateSpec }.filter { it.type in 0..2 }.map { listOf(it.type, it.field, values.next()) }
  }
}
