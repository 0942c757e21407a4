package camerax.pigeon

/** An error the Dart side answered on a pigeon channel, or the failure to reach it. */
class ChannelError(val code: String, message: String?, val details: Any?) : Throwable(message)
