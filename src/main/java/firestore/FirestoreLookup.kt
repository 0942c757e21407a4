/*
 * Keeps one Firestore per app name behind a lock. A replacement made after terminate gets the old
 * instance's map, so earlier writes survive it.
 */
package firestore

import java.util.TreeMap

object FirestoreLookup {
  private val instances = HashMap<String, Firestore>()

  /** The app's Firestore, made on first use; once it is terminated, a new one over the same documents. */
  @Synchronized fun of(app: AppRef?): Firestore {
    val current = instances[app!!.appName]
    if (current != null && !current.terminated) return current
    return Firestore(current?.documents ?: TreeMap()).also { instances[app.appName] = it }
  }
}
