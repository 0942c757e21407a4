package results

object Results {
  fun failure(error: Throwable): Result<Nothing> = Result.failure(error)
}
