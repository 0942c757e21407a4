/*
 * Enum values are plain integers here: ordinal returns its argument unchanged and no enum type is
 * involved.
 */
package support

/** The components that Firebase's component runtime hands to an [components.InstanceFactory]. */
interface InstanceContainer

/** Enum values travel in messages as their indexes. */
object EnumIndex {
  /** The indexes 0 until [count]; reading one past them throws. */
  fun values(count: Int) = List(count) { it }

  fun ordinal(value: Int) = value
}
