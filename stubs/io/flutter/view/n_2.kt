// Stand-in for the UI engine's accessibility bridge, which is not here: it sends the events of the
// virtual nodes of the host View a.
package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

class n_2(@JvmField val a: View) {
    fun d(virtualViewId: Int, eventType: Int): AccessibilityEvent {
        val event = AccessibilityEvent(eventType)
        event.packageName = a.context.packageName
        event.setSource(a, virtualViewId)
        return event
    }

    fun h(event: AccessibilityEvent) {
        a.parent.requestSendAccessibilityEvent(a, event)
    }

    fun g(virtualViewId: Int, eventType: Int) = h(d(virtualViewId, eventType))
}
