/*
 * Builds a ChannelError from a code, a message and details.
 */
package errors

import camerax.pigeon.ChannelError

object ConnectionErrors {
  fun create(code: String, message: String, details: Any?) = ChannelError(code, message, details)
}
