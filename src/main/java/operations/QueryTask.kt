/*
 * Builds a query for the app and runs it in one step, answering through ReplyCallback.
 */
package operations

import callbacks.ReplyCallback
import firestore.AppRef
import firestore.FirestoreLookup
import firestore.QueryParameters
import firestore.ReadOptions
import queries.QueryBuilder

/** Code 1: runs a query and answers a map from each document's path to its data, in query order. */
class QueryTask(
    private val options: ReadOptions?, private val app: AppRef?, private val path: String?, private val isCollectionGroup: Boolean?,
    private val parameters: QueryParameters?, private val callback: ReplyCallback, @JvmField val variant: Int) : Runnable {
  override fun run() = callback.answer {
    // build throws on an unknown operator before any read, and answer turns that into
    // ["IllegalArgumentException", message, null].
    QueryBuilder.build(FirestoreLookup.of(app), path, isCollectionGroup, parameters).get(options?.source ?: 0)
  }
}
