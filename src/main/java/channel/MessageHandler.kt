/*
 * Channel entry points: Dart calls answered through MessageReply, and Dart replies to calls the
 * host made.
 */
package channel

import replies.MessageReply

/** Takes the Dart side's calls that the Flutter engine delivers on a channel. */
interface MessageHandler {
  fun onMessage(message: Any?, reply: MessageReply)
}

/** Takes the Dart side's reply to a call made on a channel. */
interface ReplyListener {
  fun onReply(reply: Any?)
}
