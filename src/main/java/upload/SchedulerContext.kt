/*
 * Pairs an untyped store and scheduler in public fields.
 */
package upload

class SchedulerContext(@JvmField val store: Any?, @JvmField val scheduler: Any?)
