/*
 * Wraps a task's work so that each answer call sends one reply, whether the work succeeds or
 * throws.
 */
package callbacks

import firestore.Firestore
import replies.MessageReply
import java.util.ArrayList

/** Answers one message through [reply]: `[result]` in [list], or `[code, message, details]`. */
class ReplyCallback(private val list: ArrayList<Any?>, private val reply: MessageReply, @JvmField val variant: Int) {
  /** Runs [call] and answers its result (null for none), or its failure: Firestore's code, else the exception's class name. */
  fun answer(call: () -> Any?) {
    val answer = try {
      // The list is appended to, not replaced. Unit becomes null, so calls without a result answer
      // [null].
      list.apply { add(call().takeIf { it != Unit }) }
    } catch (e: Exception) {
      listOf((e as? Firestore.Failure)?.code ?: e.javaClass.simpleName, e.message, null)
    }
    reply.reply(answer)
  }
}
