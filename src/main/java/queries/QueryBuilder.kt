/*
 * Queries run in memory over a Firestore's whole document map. build checks the filters once, and
 * each get reads from its source, keeps the documents that match the path and every filter, sorts
 * them and applies the limit. One compare serves both filtering and sorting.
 */
package queries

import firestore.Firestore
import firestore.QueryParameters

/** Runs from a read source and gives each document's data by path, in query order. */
fun interface Query {
  fun get(source: Int): Map<String, Map<String, Any?>>
}

object QueryBuilder {
  /**
   * Each operator judges the sign of compare's result, so "<" passes when the result is negative.
   */
  private val operators = mapOf<String, (Int) -> Boolean>(
      "==" to { it == 0 }, "!=" to { it != 0 }, "<" to { it < 0 }, "<=" to { it <= 0 }, ">" to { it > 0 }, ">=" to { it >= 0 })

  /** Over the collection at [path], or every collection whose id is [path]; an unknown operator throws here. */
  fun build(firestore: Firestore, path: String?, isCollectionGroup: Boolean?, parameters: QueryParameters?): Query {
    val filters = parameters?.where.orEmpty().map {
      Triple(it[0] as String, operators[it[1]] ?: throw IllegalArgumentException("Unknown operator: ${it[1]}"), it[2])
    }
    // For "users", "users/ada" has parent "users". "old/users/kurt" has parent "old/users", so it
    // is kept only as a group. A missing or other-kind value makes compare give null and drops the
    // document.
    return Query { source ->
      var rows = firestore.read(path!!, source).entries.filter { (key, data) ->
        val parent = key.substringBeforeLast('/')
        (if (isCollectionGroup == true) parent.substringAfterLast('/') == path else parent == path) &&
            filters.all { (field, test, value) -> compare(data[field], value)?.let(test) == true }
      }
      // Stable sorts, the last ordering first.
      for (ordering in parameters?.orderBy.orEmpty().asReversed()) {
        val field = ordering[0] as String
        val order = Comparator<Map.Entry<String, Map<String, Any?>>> { x, y ->
          val a = x.value[field]
          val b = y.value[field]
          // Mixed kinds fall back to kind order: Boolean, then Number, then String, then anything
          // else.
          compare(a, b) ?: (kind(a) - kind(b))
        }
        // Documents lacking the field leave the result.
        rows = rows.filter { it.value[field] != null }.sortedWith(if (ordering[1] == true) order.reversed() else order)
      }
      // associate keeps insertion order, so the map follows the sort. A null limit keeps every
      // row.
      rows.take(parameters?.limit?.toInt() ?: rows.size).associate { it.key to it.value }
    }
  }

  /** Numbers, strings and booleans compare among their own kind. */
  private fun compare(a: Any?, b: Any?): Int? = when {
    // Comparing as Double makes 1906 and 1906L equal.
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is String && b is String -> a.compareTo(b)
    a is Boolean && b is Boolean -> a.compareTo(b)
    else -> null
  }

  private fun kind(value: Any?) = when (value) {
    is Boolean -> 0
    is Number -> 1
    is String -> 2
    else -> 3
  }
}
