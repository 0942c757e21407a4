// Stand-in for Firestore, its client library and its server, which can't be had here: an app's
// documents in memory, as maps of fields keyed by path ("users/ada"), and the calls the tasks make.
package firestore

import java.util.TreeMap

class Firestore(val documents: TreeMap<String, Map<String, Any?>>) {
  class Failure(val code: String, message: String) : Exception(message)

  @Volatile var terminated = false
    private set
  private var online = true
  private var pending = 0
  private var indexConfiguration: String? = null
  private var automaticIndexing = false

  /** All documents, read from [source]: 1 is the server. */
  @Synchronized fun read(path: String, source: Int): Map<String, Map<String, Any?>> = serve("read", path) {
    if (source == 1 && !online) throw Failure("unavailable", "The network is disabled")
    TreeMap(documents)
  }

  /** Applies [writes] of kind "set", "update" or "delete": all or none. */
  @Synchronized fun commit(writes: List<Triple<String, String, Map<String, Any?>?>>) {
    val next = TreeMap(documents)
    for ((kind, path, data) in writes) {
      serve(kind, path) {}
      when (kind) {
        "set" -> next[path] = data!!
        "update" -> next[path] = (next[path] ?: throw Failure("not-found", "No document at $path")) + data!!
        "delete" -> next.remove(path)
        else -> throw IllegalArgumentException("Unknown write: $kind")
      }
    }
    documents.clear()
    documents.putAll(next)
    if (!online) pending += writes.size
  }

  @Synchronized fun disableNetwork() = serve("disable network") { online = false }

  @Synchronized fun enableNetwork() = serve("enable network") { online = true; settle() }

  /**
   * Blocks the calling thread until pending reaches 0, releasing the lock while it waits.
   * Firestore's client instead returns a Task at once.
   */
  @Synchronized fun waitForPendingWrites() = serve("wait for pending writes") { while (pending > 0) (this as Object).wait() }

  /**
   * Clears at any time and fails once the instance is terminated. Firestore's client clears only
   * while the instance is terminated or not yet started.
   */
  @Synchronized fun clearPersistence() = serve("clear persistence") { documents.clear(); settle() }

  @Synchronized fun terminate() = serve("terminate") { terminated = true }

  @Synchronized fun setIndexConfiguration(json: String?) = serve("set index configuration") { indexConfiguration = json }

  @Synchronized fun setAutomaticIndexing(enabled: Boolean) = serve("set automatic indexing $enabled") { automaticIndexing = enabled }

  @Synchronized fun deleteAllIndexes() = serve("delete all indexes") { indexConfiguration = null }

  private fun settle() {
    pending = 0
    (this as Object).notifyAll()
  }

  private fun <T> serve(what: String, path: String = "", call: () -> T): T {
    if (terminated) throw Failure("failed-precondition", "The instance is terminated")
    if (logging) println("Firestore: $what $path".trimEnd())
    return call()
  }

  companion object {
    @Volatile var logging = false
  }
}
