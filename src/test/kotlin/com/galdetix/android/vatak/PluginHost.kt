/*
 * Stands up the map host for a Robolectric test: a FragmentActivity whose content is a MapView,
 * with the plug-in's VATAKMapComponent created on that view. Tests drive the plug-in through
 * broadcasts that open drop-downs, then read the topmost drop-down with find, rows and text.
 * waitFor bridges the plug-in's background network work. The constructor must reset the
 * process-wide singletons before the component starts, and close must run after each test to stop
 * the clock and destroy the component.
 */
package com.galdetix.android.vatak

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.galdetix.android.ipc.AtakBroadcast
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.businesslayer.MarkerManager
import com.galdetix.android.vatak.businesslayer.SyncClock
import com.galdetix.android.vatak.datalayer.network.JetStreamNetworkManager
import com.galdetix.android.vatak.datalayer.network.SingletonHolder
import com.galdetix.android.vatak.datalayer.network.StratusNetworkManager
import com.galdetix.android.vatak.datalayer.repository.CommonRepository
import com.galdetix.android.vatak.presentationlayer.VATAKMapComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import videoserver.VideoServer
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import java.time.Duration

/**
 * Does the map host's part for a test, as the host does it: a host window holding the map view,
 * the plug-in's component created on it. The plug-in's singletons live as long as the host process,
 * so each test starts them anew.
 */
class PluginHost(savedEnvironments: Set<String> = emptySet()) {
    /**
     * setup() takes the activity through create, start and resume, so views can be attached at
     * once.
     */
    val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    /** The host window; a new one after controller.recreate(), as after a rotation. */
    val activity: FragmentActivity get() = controller.get()
    /**
     * The map view is built once, on the first window. It is not rebuilt by controller.recreate().
     */
    val mapView = MapView(activity)
    val pluginContext: Context = ContextThemeWrapper(activity, 0)
    val component = VATAKMapComponent()

    /**
     * Singletons are reset first so that onCreate builds its managers against this host's map
     * view. The saved environment set is committed synchronously before onCreate, so the plug-in
     * sees it on start; the default empty set clears what an earlier test stored.
     */
    init {
        resetSingletons()
        prefs.edit()
            .putStringSet("Preferences.creds", savedEnvironments).commit()
        activity.setContentView(mapView)
        component.onCreate(pluginContext, Intent(), mapView)
    }

    /**
     * Idles after sending, so every receiver on the main looper has run and any drop-down it opens
     * is attached before this returns. The extras lambda configures the Intent before it is sent.
     */
    fun broadcast(action: String, extras: Intent.() -> Unit = {}) {
        AtakBroadcast.getInstance().sendBroadcast(Intent(action).apply(extras))
        idle()
    }

    /** The drop-down shown last, the host window's top child. */
    val shown: View? get() = (mapView.childCount - 1).takeIf { it >= 0 }?.let { mapView.getChildAt(it) }

    /**
     * Runs every task already due on the main looper, without moving the virtual clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Signs in through the login drop-down as a user would, and waits for the plug-in's answer. */
    fun signIn(server: VideoServer, user: String, password: String, expect: String? = "Login success") {
        // Opens the dashboard, then its login button opens the login drop-down that login fills
        // in.
        broadcast(DASHBOARD)
        find<Button>(R.id.login_button).performClick()
        idle()
        login(server, user, password, expect)
    }

    /** Fills in and presses the shown login drop-down. */
    fun login(server: VideoServer, user: String, password: String, expect: String? = "Login success") {
        // Throws NullPointerException when no drop-down is shown.
        val login = shown!!
        login.findViewById<EditText>(R.id.address_text_view).setText("127.0.0.1")
        login.findViewById<EditText>(R.id.port_text_view).setText(server.port.toString())
        login.findViewById<EditText>(R.id.username_text_view).setText(user)
        login.findViewById<EditText>(R.id.password_text_view).setText(password)
        login.findViewById<Button>(R.id.login_button).performClick()
        // A null expect skips the wait, for attempts whose toast is not the success message;
        // otherwise this times out after ten seconds if that toast never appears.
        if (expect != null) waitFor { ShadowToast.showedToast(expect) }
    }

    /**
     * Throws NullPointerException if nothing is shown or the shown drop-down lacks the id.
     */
    fun <T : View> find(id: Int): T = shown!!.findViewById<T>(id)!!

    /** The rows a list in the shown drop-down, or in another view, has bound, laid out as the host window would. */
    fun rows(listId: Int, root: View = shown!!): List<View> {
        val list = root.findViewById<RecyclerView>(listId)
        // Measures and lays the list out at an exact 600 by 3000 pixels, so the RecyclerView binds
        // only the rows that fit in that height; rows below it are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /**
     * Commits both marker preferences synchronously, so the plug-in reads the new values on its
     * next check.
     */
    fun settings(showMarkers: Boolean, showCounter: Boolean) {
        prefs.edit()
            .putBoolean("settings.show.markers", showMarkers)
            .putBoolean("settings.show.markers.counter", showCounter).commit()
    }

    /**
     * Fetched from the current window each time. The file name stays the same, so values survive a
     * recreate.
     */
    val prefs get() = activity.getSharedPreferences("cavu.preferences", Context.MODE_PRIVATE)

    /** Runs the main looper until the plug-in's background work has answered. */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun close() {
        // The sync clock is stopped before the component is destroyed, then the looper is idled so
        // teardown tasks run now and not in the next test.
        SyncClock.getInstance(mapView).stop()
        component.onDestroyImpl(pluginContext, mapView)
        idle()
    }

    /**
     * Intent actions that each open one drop-down, and the data file the VideoServer is started
     * with.
     */
    companion object {
        const val LOGIN = "com.galdetix.android.vatak.presentationlayer.login.LoginDropDownReceiver"
        const val DASHBOARD = "com.galdetix.android.vatak.presentationlayer.dashboard.DashboardDropDownReceiver"
        const val CAMERAS = "com.galdetix.android.plugintemplate.SHOW_PLUGIN"
        const val EVENTS = "com.galdetix.android.vatak.presentationlayer.events.EventsDropDownReceiver"
        const val ARCHIVE = "com.galdetix.android.vatak.presentationlayer.events.ArchiveEventsDropDownReceiver"
        const val SETTINGS = "com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver"
        const val DETAILS = "com.galdetix.android.vatak.presentationlayer.events.CameraDetailsDropDownReceiver"
        const val DATA = "stubs/server/videoserver.json"
    }

    private fun resetSingletons() {
        // Stops the clock an earlier test may have left running before its holder is replaced.
        SyncClock.getInstance(mapView).stop()
        // CommonRepository keeps its instance in a static field, so a null target object and a
        // null value clear it.
        CommonRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        reset(StratusNetworkManager) { c: Context -> StratusNetworkManager(c) }
        reset(JetStreamNetworkManager) { c: Context -> JetStreamNetworkManager(c) }
        // MarkerManager and SyncClock are built through their private constructors, made
        // accessible by reflection.
        reset(MarkerManager) { m: MapView -> MarkerManager::class.java.getDeclaredConstructor(MapView::class.java).apply { isAccessible = true }.newInstance(m) }
        reset(SyncClock) { m: MapView -> SyncClock::class.java.getDeclaredConstructor(MapView::class.java).apply { isAccessible = true }.newInstance(m) }
    }

    /**
     * Clears the holder's cached instance and installs a new creator, so the next getInstance
     * builds a fresh object through that creator.
     */
    private fun reset(holder: SingletonHolder<*, *>, creator: Function1<*, *>) {
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, null)
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }.set(holder, creator)
    }
}

/** A test against the video server replacement, with the host's part done. */
abstract class ServerTest(api: Double = 1.5) {
    /**
     * Started with port 0; login reads server.port back, so the tests use whatever port the server
     * reports.
     */
    protected val server = VideoServer("127.0.0.1", 0, api, PluginHost.DATA)
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host and
     * server.
     */
    protected val host = PluginHost()

    @org.junit.After
    fun closeHostAndServer() {
        host.close()
        server.stop()
    }

    /** Signs in and waits until the dashboard has loaded the cameras. */
    protected fun signedIn(user: String = "operator", password: String = "operator1", to: VideoServer = server) {
        host.signIn(to, user, password)
        // Waits until the dashboard's login button reads "Logout", which marks a finished sign-in.
        host.waitFor { host.find<Button>(R.id.login_button).text == "Logout" }
    }

    protected fun player(tag: String): DialogFragment {
        // Polls until the tag names a DialogFragment whose view exists; until then a missing or
        // different fragment keeps it waiting.
        host.waitFor { (host.activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        return host.activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    protected fun visible(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** Waits until the player's video panel shows a frame, and returns whether it did. */
    protected fun showsVideo(fragment: Fragment): Boolean {
        // Loading must end first; if the progress bar never hides, waitFor throws instead of this
        // returning false.
        host.waitFor { !visible(fragment, R.id.progressBar) }
        val panel = fragment.requireView().findViewById<FrameLayout>(R.id.container).getChildAt(0)
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            // Width and height are raised to at least 1 because createBitmap rejects zero sizes. A
            // 0 by 0 panel thus yields a 1 by 1 image, sampled at 0,0. A pure black centre pixel
            // counts as no frame yet, and after five seconds of that the result is false.
            val image = Bitmap.createBitmap(panel.width.coerceAtLeast(1), panel.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            panel.draw(Canvas(image))
            if (image.getPixel(image.width / 2, image.height / 2) != Color.BLACK) return true
            Thread.sleep(100)
        }
        return false
    }

    /**
     * Moves the virtual clock forward and runs the tasks that fall due, unlike idle.
     */
    protected fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Signs in, opens the change password dialog from the settings and fills it in. */
    protected fun changePasswordDialog(old: String, new: String): View {
        signedIn()
        host.find<Button>(R.id.settings).performClick()
        host.idle()
        host.find<Button>(R.id.settings_change_password).performClick()
        host.idle()
        return (host.activity.supportFragmentManager.findFragmentByTag("change_password") as DialogFragment).requireView().apply {
            findViewById<EditText>(R.id.oldPassword).setText(old)
            findViewById<EditText>(R.id.newPassword).setText(new)
            findViewById<EditText>(R.id.confirmPassword).setText(new)
        }
    }
}
