/*
 * An empty event type and the listener that receives it.
 */
package events

/** An event that Firebase's component runtime publishes. */
class Event

interface EventListener {
  fun onEvent(event: Event)
}
