/*
 * Value types that messages carry into the tasks.
 */
package firestore

data class AppRef(val appName: String)

/** Where a read is served from: 0 default, 1 server, 2 cache. */
data class ReadOptions(val source: Int)

/**
 * data is null for reads and deletes. A null options makes the tasks read from source 0.
 */
data class RequestData(val path: String, val data: Map<String, Any?>?, val options: ReadOptions?)

/** Filters as [field, operator, value], orderings as [field, descending]. */
data class QueryParameters(val where: List<List<Any?>>?, val orderBy: List<List<Any?>>?, val limit: Long?)

/** [type] 0 count, 1 sum, 2 average. */
data class AggregateSpec(val type: Int, val field: String?)
