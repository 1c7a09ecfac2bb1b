/*
 * Handles a decoded method call and reports its outcome through a MethodResult.
 */
package messaging

import channels.MethodResult
import support.CallHolder

interface MethodCallHandler {
    fun onMethodCall(call: CallHolder, result: MethodResult)
}
