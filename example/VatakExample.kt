/*
 * The start: does the map host's part and no more. Under Robolectric it opens a host window with a
 * map view, creates the plug-in's VATAKMapComponent and calls onCreate, then presses the plug-in's
 * toolbar tool (VATAKTool.onActivate), so the dashboard drop-down shows. It prints the texts of the
 * drop-down's buttons and writes a screenshot of the host window to target/vatak-host.png.
 * Run: mvn -q test -Dtest=VatakExample (README).
 */
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.VATAKTool
import com.galdetix.android.vatak.presentationlayer.VATAKMapComponent
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class VatakExample {
    @Test
    fun openTheDashboardFromTheToolbar() {
        val window = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mapView = MapView(window)
        window.setContentView(mapView)

        VATAKMapComponent().onCreate(window.applicationContext, Intent(), mapView)
        VATAKTool(window.applicationContext).onActivate(window, object : transapps.mapi.MapView {}, mapView, Bundle(), null)
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

        println("Dashboard buttons: " + buttons(mapView).joinToString(", ") { it.text })
        val root = window.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 800, 480)
        val screenshot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        File("target/vatak-host.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/vatak-host.png")
    }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
