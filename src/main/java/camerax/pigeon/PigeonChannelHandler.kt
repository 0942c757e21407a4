/*
 * Serves three roles chosen by the variant fixed at construction. As a factory, it hands out one
 * of several executors. As a reply listener, it turns a camera channel reply into a channel error
 * or a connection error. As a message handler, it unpacks a positional argument list and pairs a
 * fresh result list with the reply in a ReplyCallback. It then queues a task on the plugin's
 * cached thread pool, so the handler returns before that work runs. No state is shared between
 * calls; each message builds its own list, callback and task.
 */
package camerax.pigeon

import actions.ActionTask
import aggregation.Aggregate
import aggregation.AggregateList
import aggregation.AggregateRequest
import aggregation.AverageAggregate
import aggregation.CountAggregate
import aggregation.FieldPaths
import aggregation.SumAggregate
import callbacks.ReplyCallback
import channel.MessageHandler
import channel.ReplyListener
import com.google.firebase.concurrent.ExecutorsRegistrar
import components.InstanceFactory
import errors.ConnectionErrors
import events.Event
import events.EventListener
import executors.MainExecutor
import firestore.AggregateSpec
import firestore.AggregateTask
import firestore.AppRef
import firestore.FirestoreLookup
import firestore.QueryParameters
import firestore.ReadOptions
import firestore.RequestData
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import jobs.TripleTask
import operations.QueryTask
import queries.QueryBuilder
import replies.MessageReply
import support.EnumIndex
import support.InstanceContainer
import tasks.PairTask
import work.IndexedTask
import java.util.ArrayList
import java.util.Arrays

/**
 * Shared handler whose behaviour is chosen by [variant]: replies from the camera pigeon
 * channels, Firestore message handlers and executor factories.
 */
class PigeonChannelHandler(@JvmField val variant: Int) : ReplyListener, MessageHandler, EventListener, InstanceFactory {

  /**
   * The owner argument is ignored, so this builds the same handler as the primary constructor with
   * only the variant kept.
   */
  constructor(owner: Any?, variant: Int) : this(variant)

  /**
   * Events are accepted and dropped for every variant.
   */
  override fun onEvent(event: Event) {}

  /**
   * Variants 26, 27 and 28 each read a different registrar executor; every other variant,
   * including those used for replies and messages, gets MainExecutor.INSTANCE.
   */
  override fun create(container: InstanceContainer): Any? {
    return when (variant) {
      26 -> ExecutorsRegistrar.a.get()
      27 -> ExecutorsRegistrar.c.get()
      28 -> ExecutorsRegistrar.b.get()
      else -> MainExecutor.INSTANCE
    }
  }

  /**
   * The four branches differ only in the channel name put into the connection-error text. Variants
   * 0 to 2 are named here, and every other variant takes the last branch.
   */
  override fun onReply(reply: Any?) {
    when (variant) {
      0 -> {
        // A List reply means the channel answered; anything else, null included, is treated as a
        // failed connection.
        if (reply is List<*>) {
          // An error reply is a list of code, message and details; a list of one element or none
          // is left alone.
          if (reply.size > 1) {
            val code = reply[0] as String
            val message = reply[1] as String
            // Details may be null, so it is cast to a nullable String while code and message are
            // not.
            val details = reply[2] as String?
            Result.failure<Unit>(ChannelError(code, message, details))
          }
        } else {
          ConnectionErrors.create("channel-error",
              "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEvent.pigeon_newInstance'.",
              "")
        }
      }
      1 -> {
        if (reply is List<*>) {
          if (reply.size > 1) {
            val code = reply[0] as String
            val message = reply[1] as String
            val details = reply[2] as String?
            Result.failure<Unit>(ChannelError(code, message, details))
          }
        } else {
          ConnectionErrors.create("channel-error",
              "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEventFinalize.pigeon_newInstance'.",
              "")
        }
      }
      2 -> {
        if (reply is List<*>) {
          if (reply.size > 1) {
            val code = reply[0] as String
            val message = reply[1] as String
            val details = reply[2] as String?
            Result.failure<Unit>(ChannelError(code, message, details))
          }
        } else {
          ConnectionErrors.create("channel-error",
              "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEventStart.pigeon_newInstance'.",
              "")
        }
      }
      else -> {
        // Any variant other than 0, 1 or 2 lands here, so its errors name the ZoomState channel.
        if (reply is List<*>) {
          if (reply.size > 1) {
            val code = reply[0] as String
            val message = reply[1] as String
            val details = reply[2] as String?
            Result.failure<Unit>(ChannelError(code, message, details))
          }
        } else {
          ConnectionErrors.create("channel-error",
              "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ZoomState.pigeon_newInstance'.",
              "")
        }
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun onMessage(message: Any?, reply: MessageReply) {
    when (variant) {
      9 -> {
        // The fresh list goes to the ReplyCallback with the reply, so each message gets its own
        // result holder.
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val items = args[1] as List<*>?
        val callback = ReplyCallback(list, reply, 18)
        // The task only runs later on the cached thread pool, so this method returns as soon as it
        // is queued.
        FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(app, items, callback, 14))
      }
      10 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val path = args[1] as String?
        val options = args[2] as ReadOptions?
        val callback = ReplyCallback(list, reply, 20)
        FlutterFirebasePlugin.cachedThreadPool.execute(TripleTask(app, path, callback, options, 4))
      }
      11 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val index = EnumIndex.values(3)[args[1] as Int]
        val callback = ReplyCallback(list, reply, 19)
        FlutterFirebasePlugin.cachedThreadPool.execute(IndexedTask(app, index, callback, 1))
      }
      12 -> {
        val list = ArrayList<Any?>()
        // Only the first slot is read; any further arguments are ignored.
        val app = (message as ArrayList<*>)[0] as AppRef?
        val callback = ReplyCallback(list, reply, 21)
        FlutterFirebasePlugin.cachedThreadPool.execute(ActionTask(12, app, callback))
      }
      13 -> {
        val list = ArrayList<Any?>()
        val app = (message as ArrayList<*>)[0] as AppRef?
        val callback = ReplyCallback(list, reply, 22)
        FlutterFirebasePlugin.cachedThreadPool.execute(ActionTask(13, app, callback))
      }
      14 -> {
        val list = ArrayList<Any?>()
        val app = (message as ArrayList<*>)[0] as AppRef?
        val callback = ReplyCallback(list, reply, 23)
        // The ActionTask code is not the variant number here, so variants 14 to 16 map to 16, 18
        // and 17 rather than in order.
        FlutterFirebasePlugin.cachedThreadPool.execute(ActionTask(16, app, callback))
      }
      15 -> {
        val list = ArrayList<Any?>()
        val app = (message as ArrayList<*>)[0] as AppRef?
        val callback = ReplyCallback(list, reply, 24)
        FlutterFirebasePlugin.cachedThreadPool.execute(ActionTask(18, app, callback))
      }
      16 -> {
        val list = ArrayList<Any?>()
        val app = (message as ArrayList<*>)[0] as AppRef?
        val callback = ReplyCallback(list, reply, 25)
        FlutterFirebasePlugin.cachedThreadPool.execute(ActionTask(17, app, callback))
      }
      17 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val value = args[1] as String?
        val callback = ReplyCallback(list, reply, 26)
        FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(app, value, callback, 10))
      }
      18 -> {
        val list = ArrayList<Any?>()
        // This variant takes a nullable Boolean in slot 0 instead of an app reference.
        val enabled = (message as ArrayList<*>)[0] as Boolean?
        val callback = ReplyCallback(list, reply, 27)
        FlutterFirebasePlugin.cachedThreadPool.execute(ActionTask(14, enabled, callback))
      }
      19 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val request = args[1] as RequestData?
        val callback = ReplyCallback(list, reply, 12)
        FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(app, request, callback, 12))
      }
      20 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val request = args[1] as RequestData?
        val callback = ReplyCallback(list, reply, 13)
        FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(app, request, callback, 15))
      }
      21 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val request = args[1] as RequestData?
        val callback = ReplyCallback(list, reply, 14)
        // Unlike variants 19, 20 and 22, the request is passed before the app here.
        FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(request, app, callback, 13))
      }
      22 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val request = args[1] as RequestData?
        val callback = ReplyCallback(list, reply, 15)
        FlutterFirebasePlugin.cachedThreadPool.execute(PairTask(app, request, callback, 11))
      }
      23 -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val path = args[1] as String?
        val isCollectionGroup = args[2] as Boolean?
        val parameters = args[3] as QueryParameters?
        val options = args[4] as ReadOptions?
        val callback = ReplyCallback(list, reply, 16)
        // QueryTask takes the read options first, ahead of the app, path, group flag and
        // parameters.
        FlutterFirebasePlugin.cachedThreadPool.execute(QueryTask(options, app, path, isCollectionGroup, parameters, callback, 1))
      }
      else -> {
        val list = ArrayList<Any?>()
        val args = message as ArrayList<*>
        val app = args[0] as AppRef?
        val path = args[1] as String?
        val parameters = args[2] as QueryParameters?
        val source = EnumIndex.values(1)[args[3] as Int]
        val specs = args[4] as List<*>?
        val isCollectionGroup = args[5] as Boolean?
        val callback = ReplyCallback(list, reply, 17)
        // The query is built on the calling thread from the app's Firestore lookup; only the
        // aggregate run is queued.
        val query = QueryBuilder.build(FirestoreLookup.of(app), path, isCollectionGroup, parameters)
        val aggregates = ArrayList<Aggregate>()
        // Map each requested spec to its aggregate: 0 = count, 1 = sum, 2 = average
        for (spec in specs as List<AggregateSpec>) {
          // The spec's type is reduced to its ordinal. For specs of type count and then sum on
          // field price, kinds 0 and 1 give a CountAggregate and then a SumAggregate on that
          // field.
          val kind = EnumIndex.ordinal(spec.type)
          if (kind != 0) {
            if (kind != 1) {
              if (kind != 2) {
                // Kinds other than 0, 1 and 2 add nothing, so the aggregate list can be shorter
                // than the spec list.
                continue
              }
              aggregates.add(AverageAggregate(FieldPaths.of(spec.field), "average"))
              continue
            }
            aggregates.add(SumAggregate(FieldPaths.of(spec.field), "sum"))
            continue
          }
          // Count takes no field, so null is passed where sum and average get a field path.
          aggregates.add(CountAggregate(null, "count"))
        }
        // The request needs a first aggregate plus the rest, so at least one spec must map to a
        // known kind, or this index lookup throws.
        val first = aggregates[0]
        // The remaining aggregates, from index 1 to the end, are copied to an array; when only one
        // exists this array is empty.
        val rest = aggregates.subList(1, aggregates.size).toTypedArray()
        val aggregateList = AggregateList()
        aggregateList.add(first)
        aggregateList.addAll(Arrays.asList(*rest))
        val request = AggregateRequest(query, aggregateList)
        // The original specs go with the request so the task can relate results to what was asked;
        // the source picks where the data is read from.
        FlutterFirebasePlugin.cachedThreadPool.execute(AggregateTask(request, source, specs, callback, 0))
      }
    }
  }
}
