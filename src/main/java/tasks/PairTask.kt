/*
 * Each branch resolves the app's Firestore and calls it once. A single set, update or delete goes
 * through commit like a batch, so it shares the all-or-none rule, and an update needs an existing
 * document.
 */
package tasks

import callbacks.ReplyCallback
import firestore.AppRef
import firestore.FirestoreLookup
import firestore.RequestData

/**
 * Runs the Firestore call that [variant] codes on two of a message's arguments: 10 sets the index
 * configuration, 11 deletes, 12 sets, 13 reads (request first), 14 commits a batch and 15 updates.
 */
class PairTask(private val first: Any?, private val second: Any?, private val callback: ReplyCallback, @JvmField val variant: Int) : Runnable {
  @Suppress("UNCHECKED_CAST")
  override fun run() = callback.answer {
    if (variant == 13) {
      val request = first as RequestData
      // Here the request comes first and the app second. A missing document answers [null].
      return@answer FirestoreLookup.of(second as AppRef?).read(request.path, request.options?.source ?: 0)[request.path]
    }
    val firestore = FirestoreLookup.of(first as AppRef?)
    when (variant) {
      10 -> firestore.setIndexConfiguration(second as String?)
      // Each write is [kind, path, data].
      14 -> firestore.commit((second as List<*>).map { it as List<*>; Triple(it[0] as String, it[1] as String, it[2] as Map<String, Any?>?) })
      else -> {
        val request = second as RequestData
        // Variant 11 writes ("delete", path, data). Any variant other than 10, 11, 12 and 14
        // updates.
        val kind = when (variant) {
          11 -> "delete"
          12 -> "set"
          else -> "update"
        }
        firestore.commit(listOf(Triple(kind, request.path, request.data)))
      }
    }
  }
}
