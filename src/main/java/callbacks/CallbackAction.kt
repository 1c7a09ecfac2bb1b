/*
 * Declares CallbackAction, whose constructor takes an id and a target but stores neither.
 */
package callbacks

class CallbackAction(id: Int, target: Any?)
