/*
 * Gives one Firestore maintenance call per argument and answers through ReplyCallback. Every
 * branch yields Unit, so a success answers [null].
 */
package actions

import callbacks.ReplyCallback
import firestore.AppRef
import firestore.Firestore
import firestore.FirestoreLookup

/**
 * Runs the call that [variant] codes on one argument: 14 turns logging on or off for every app;
 * on an app, 12 clears persistence, 13 disables the network, 16 enables it, 17 waits for pending
 * writes and 18 terminates.
 */
class ActionTask(@JvmField val variant: Int, private val argument: Any?, private val callback: ReplyCallback) : Runnable {
  override fun run() = callback.answer {
    if (variant == 14) {
      Firestore.logging = argument as Boolean
      return@answer null
    }
    // A null app throws NullPointerException inside FirestoreLookup. A terminated instance is
    // replaced there, so each call reaches one that is not terminated.
    val firestore = FirestoreLookup.of(argument as AppRef?)
    when (variant) {
      12 -> firestore.clearPersistence()
      13 -> firestore.disableNetwork()
      16 -> firestore.enableNetwork()
      17 -> firestore.waitForPendingWrites()
      else -> firestore.terminate()
    }
  }
}
