/*
 * Declares LazyValue, whose constructor takes an initializer and stores nothing.
 */
package lang

class LazyValue(initializer: Any?)
