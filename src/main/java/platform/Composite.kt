/*
 * Schedules upload alarms for transport contexts. The steps in schedule run in order: build the
 * Intent, check for a pending match, then create or update the match and set the alarm. The wall
 * clock and the id are not stored.
 */
package platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import time.Clock
import transport.TransportContext

class Composite(private val context: Context, wallClock: Clock, private val uptimeClock: Clock, id: Int) {
    @JvmField
    var handler: Any? = null

    // One alarm a transport context, due on the uptime clock 30 s times the attempt from now. A
    // pending one is only replaced when forced.
    fun schedule(transportContext: TransportContext, attempt: Int, force: Boolean) {
        // The data names the transport context, so each one has a PendingIntent of its own.
        val data = Uri.Builder().scheme("upload").authority(transportContext.backendName)
            .appendQueryParameter("priority", transportContext.priority.toString())
            .appendQueryParameter("extras", transportContext.extras).build()
        val intent = Intent("upload.SCHEDULE", data).setPackage(context.packageName)
            .putExtra("backendName", transportContext.backendName)
            .putExtra("priority", transportContext.priority)
            .putExtra("attemptNumber", attempt)
        val flags = PendingIntent.FLAG_IMMUTABLE
        // FLAG_NO_CREATE returns an existing match or null without creating one; matching compares
        // action, data and package, not extras, so a new attempt number alone still matches.
        if (!force && PendingIntent.getBroadcast(context, 0, intent, flags or PendingIntent.FLAG_NO_CREATE) != null) return
        // FLAG_UPDATE_CURRENT reuses the match and replaces its extras, and an alarm set for the
        // same PendingIntent replaces the old alarm instead of adding one.
        val operation = PendingIntent.getBroadcast(context, 0, intent, flags or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Example: attempt 2 with the uptime clock at 5,000 ms fires at 5,000 + 60,000 = 65,000
        // ms; ELAPSED_REALTIME does not wake a sleeping device.
        alarms.set(AlarmManager.ELAPSED_REALTIME, uptimeClock.getTime() + attempt * 30_000L, operation)
    }
}
