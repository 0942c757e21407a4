/*
 * Maps an index choice to one Firestore index call and answers [null] through ReplyCallback.
 */
package work

import callbacks.ReplyCallback
import firestore.AppRef
import firestore.FirestoreLookup

/** Code 1: [index] 0 turns automatic index creation on, 1 off, 2 deletes all indexes. */
class IndexedTask(private val app: AppRef?, private val index: Int, private val callback: ReplyCallback, @JvmField val variant: Int) : Runnable {
  override fun run() = callback.answer {
    val firestore = FirestoreLookup.of(app)
    // Any index other than 0 and 1 deletes all indexes, not only 2.
    when (index) {
      0 -> firestore.setAutomaticIndexing(true)
      1 -> firestore.setAutomaticIndexing(false)
      else -> firestore.deleteAllIndexes()
    }
  }
}
