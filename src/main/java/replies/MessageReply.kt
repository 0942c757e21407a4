/*
 * A functional interface, so tasks and tests can pass a lambda.
 */
package replies

/** The host's way back to the Dart side: sends one message's answer. */
fun interface MessageReply {
  fun reply(value: Any?)
}
