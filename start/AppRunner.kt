// The start: drives the app from the manifest's launcher activity under Robolectric (the host),
// against the stub server, following the activities it opens. StartApp and the tests use it.
package start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File
import java.time.Duration

class AppRunner(private val out: File? = null) {
    val app: Application = org.robolectric.RuntimeEnvironment.getApplication()
    private var controller: ActivityController<out Activity>? = null
    val log = mutableListOf<String>()
    private var shots = 0

    val activity: Activity? get() = controller?.get()

    init {
        StubServer.start()
        StubServer.setClockOffset(0)
        // Each run is a fresh process on a device: drop what the app's singletons kept from an
        // earlier run in this JVM.
        resetStatic("com.teltalia.whitelabel.ClientHolder", "client")
        resetStatic("com.teltalia.whitelabel.ApiClientProvider", "client")
        resetStatic("com.teltalia.whitelabel.ConfigurationCache", "configuration")
        resetStatic("com.teltalia.whitelabel.PlaybackManager", "currentContent")
        resetStatic("com.teltalia.whitelabel.PlaybackManager", "player")
        resetStatic("com.teltalia.whitelabel.PlaybackManager", "playbackPending", false)
        (Class.forName("com.teltalia.whitelabel.PlaybackManager").getDeclaredField("listeners")
                .apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        resetStatic("com.teltalia.whitelabel.features.player.TeltaliaVideoPlayerFragment", "currentSource")
        resetStatic("com.teltalia.whitelabel.features.player.TeltaliaVideoPlayerFragment", "currentPosition")
        // The host's clock starts at real time, as a device's does.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli())
        // On a device Retrofit delivers replies on the main thread; it decides that from the VM
        // name when its Platform class loads. OkHttp keeps the JVM platform.
        okhttp3.internal.platform.Platform.get()
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, javaClass.classLoader)
        System.setProperty("java.vm.name", vm)
    }

    private fun resetStatic(className: String, field: String, value: Any? = null) {
        Class.forName(className).getDeclaredField(field).apply { isAccessible = true }.set(null, value)
    }

    /** Device settings: a fix at lat/lon (null: location off), the permission, the network. */
    fun device(lat: Double?, lon: Double?, permission: Boolean = true, network: Boolean = true) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(lat != null)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(lm).setProviderEnabled(provider, lat != null)
            if (lat != null && lon != null) {
                shadowOf(lm).simulateLocation(Location(provider).apply {
                    latitude = lat; longitude = lon; accuracy = 10f; time = System.currentTimeMillis()
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
            }
        }
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!network) {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(cm).setActiveNetworkInfo(null)
        }
    }

    /** Starts the manifest's launcher activity. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(intent)
    }

    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        controller?.let { if (!it.get().isFinishing) it.pause().stop() }
        controller = Robolectric.buildActivity(cls, intent).setup()
        log.add("activity ${cls.simpleName}")
        return controller!!.get()
    }

    /**
     * Runs the main looper for the given time while the real network answers, opening each
     * activity the app starts.
     */
    fun run(millis: Long, follow: Boolean = true) {
        val end = SystemClock.uptimeMillis() + millis
        while (SystemClock.uptimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (follow) followNext()
        }
    }

    /** Turns the device, as the current activity hears it (it handles orientation changes itself). */
    fun rotate(orientation: Int) {
        activity!!.onConfigurationChanged(Configuration(activity!!.resources.configuration).also { it.orientation = orientation })
        run(300)
    }

    /** Opens the next activity the app started, if any; true when one was opened. */
    fun followNext(): Boolean {
        val next = shadowOf(app).nextStartedActivity ?: return false
        if (next.component?.packageName != app.packageName) {
            log.add("intent ${next.action} ${next.data}")
            return false
        }
        val previous = controller
        open(next)
        previous?.let { if (it.get().isFinishing) it.destroy() }
        return true
    }

    /** Draws the current screen into out/NN-Name.png. */
    fun screenshot(name: String = activity!!.javaClass.simpleName): File? {
        val dir = out ?: return null
        dir.mkdirs()
        val root: View = activity!!.window.decorView
        val bmp = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val file = File(dir, String.format("%02d-%s.png", ++shots, name))
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        log.add("screenshot ${file.name}")
        return file
    }
}
