/*
 * Aggregates run in memory. AggregateRequest reads its query's documents once from the server and
 * hands the same collection to every aggregate, so results follow list order. Fields are key paths
 * that FieldPaths splits from dotted names, and numbers walks them through nested maps.
 */
package aggregation

import queries.Query

/** An aggregate over the documents' [field], the keys down nested maps. */
abstract class Aggregate(protected val field: List<String>?, val name: String) {
  abstract fun compute(documents: Collection<Map<String, Any?>>): Any?

  protected fun numbers(documents: Collection<Map<String, Any?>>) =
      documents.mapNotNull { data -> field!!.fold(data as Any?) { value, key -> (value as? Map<*, *>)?.get(key) } as? Number }
}

class CountAggregate(field: List<String>?, name: String) : Aggregate(field, name) {
  /**
   * Counts every document whatever its fields hold. It never reaches numbers, so a null field
   * fails only sum and average.
   */
  override fun compute(documents: Collection<Map<String, Any?>>) = documents.size.toLong()
}

/** Long when every number is whole, else Double. */
class SumAggregate(field: List<String>?, name: String) : Aggregate(field, name) {
  override fun compute(documents: Collection<Map<String, Any?>>): Number {
    val numbers = numbers(documents)
    // [1815L, 1912L] gives 3727L and [1, 2.5] gives 3.5. No numbers give 0L, since all is true on
    // an empty list.
    return if (numbers.all { it is Long || it is Int }) numbers.sumOf { it.toLong() } else numbers.sumOf { it.toDouble() }
  }
}

class AverageAggregate(field: List<String>?, name: String) : Aggregate(field, name) {
  /**
   * Null when no document holds a number there; 1815, 1912 and 1906 give 5633 / 3.0.
   */
  override fun compute(documents: Collection<Map<String, Any?>>) = numbers(documents).takeIf { it.isNotEmpty() }?.map { it.toDouble() }?.average()
}

class AggregateList : ArrayList<Aggregate>()

class AggregateRequest(private val query: Query, private val aggregates: AggregateList) {
  /** Reads from the server, source 1. */
  fun get() = query.get(1).values.let { documents -> aggregates.map { it.compute(documents) } }
}

object FieldPaths {
  fun of(name: String?) = name!!.split('.')
}
