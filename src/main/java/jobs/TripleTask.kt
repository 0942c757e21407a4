/*
 * Answers one document's read through ReplyCallback.
 */
package jobs

import callbacks.ReplyCallback
import firestore.AppRef
import firestore.FirestoreLookup
import firestore.ReadOptions

/** Code 4: reads the document at [path] with [options]. */
class TripleTask(private val app: AppRef?, private val path: String?, private val callback: ReplyCallback, private val options: ReadOptions?, @JvmField val variant: Int) : Runnable {
  /**
   * Reads every document and then picks path, so a missing one answers [null]. A null path throws
   * NullPointerException.
   */
  override fun run() = callback.answer { FirestoreLookup.of(app).read(path!!, options?.source ?: 0)[path] }
}
