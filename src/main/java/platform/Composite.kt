package platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import time.Clock
import transport.TransportContext

class Composite(private val context: Context, wallClock: Clock, private val uptimeClock: Clock, id: Int) {
    @JvmField
    var handler: Any? = null

    // One alarm a transport context, due on the uptime clock 30 s times the attempt from now. A
    // pending one is only replaced when forced.
    fun schedule(transportContext: TransportContext, attempt: Int, force: Boolean) {
        val intent = Intent("upload.SCHEDULE").setPackage(context.packageName)
            .putExtra("backendName", transportContext.backendName)
            .putExtra("priority", transportContext.priority)
            .putExtra("attemptNumber", attempt)
        val code = transportContext.hashCode()
        val flags = PendingIntent.FLAG_IMMUTABLE
        if (!force && PendingIntent.getBroadcast(context, code, intent, flags or PendingIntent.FLAG_NO_CREATE) != null) return
        val operation = PendingIntent.getBroadcast(context, code, intent, flags or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarms.set(AlarmManager.ELAPSED_REALTIME, uptimeClock.getTime() + attempt * 30_000L, operation)
    }
}
