/*
 * A one-method contract through which a component hands out its instance.
 */
package components

import support.InstanceContainer

/** Makes a component's instance when Firebase's component runtime asks for it. */
interface InstanceFactory {
  fun create(container: InstanceContainer): Any?
}
