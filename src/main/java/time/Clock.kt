/*
 * Returns elapsedRealtime for id 16 and System.currentTimeMillis for every other id.
 */
package time

import android.os.SystemClock

// Clock 17 is the wall clock, 16 the uptime clock.
class Clock(private val id: Int) {
    fun getTime(): Long = if (id == 16) SystemClock.elapsedRealtime() else System.currentTimeMillis()
}
