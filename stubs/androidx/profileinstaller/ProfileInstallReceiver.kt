// Stand-in for the profile installer's receiver, which is not here. Its broadcast asks it to install
// the app's baseline profile; it reports the outcome to a Dispatcher holding it.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.dispatch.Dispatcher
import java.io.IOException

class ProfileInstallReceiver : BroadcastReceiver() {
    /**
     * Ignores the intent's action, unlike the library's receiver, which acts only on the actions
     * it recognises.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val callback = Dispatcher(0, this)
        try {
            context.assets.open("dexopt/baseline.prof").close()
        } catch (e: IOException) {
            callback.onResultReceived(6, e)
            return
        }
        // This host has no ART runtime to install the profile into.
        callback.onResultReceived(3, null)
    }
}
