/*
 * Drives the com.alvotro player, streamers and client inside a Robolectric process, and checks
 * what the player paints. Most tests hand the player one black frame with overlay metadata through
 * its private frame callback, paint it to a bitmap and test single pixels by colour. The first
 * test instead plays a stream and waits for frames to arrive. The streamer and client tests check
 * error messages and codes on bad input, and byte counts on good input.
 */
package com.alvotro

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The com.alvotro library on the native media SDK stand-in, and the overlay parser. */
@RunWith(RobolectricTestRunner::class)
class MediaLibraryTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own player and no
     * frame left by another test.
     */
    private val player = MediaPlayer(View(RuntimeEnvironment.getApplication()))

    /** Paints the player's current frame on a canvas, by default 320 x 240: a 160 x 120 frame is drawn at twice its size. */
    private fun painted(width: Int = 320, height: Int = 240): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { player.paint(Canvas(it), 0, width, height) }

    /**
     * Each channel may differ by up to 39, so pixels blended by scaling or edge drawing still
     * count as the colour.
     */
    private fun isColour(pixel: Int, red: Int, green: Int, blue: Int) =
        Math.abs(Color.red(pixel) - red) < 40 && Math.abs(Color.green(pixel) - green) < 40 && Math.abs(Color.blue(pixel) - blue) < 40

    /** Hands the player a black 160 x 120 frame with this metadata, as the native SDK does. */
    private fun frame(vararg metadata: Int) {
        // The frame callback is private, so reflection opens it; the buffer is taken from the
        // player's own allocImageBuf before onNewVideoFrame is invoked with it.
        val alloc = MediaPlayer::class.java.getDeclaredMethod("allocImageBuf", Int::class.java, Int::class.java).apply { isAccessible = true }
        val image = alloc.invoke(player, 160, 120) as IntArray
        // toByte keeps only the low byte of each metadata value, so 0xff arrives as -1.
        MediaPlayer::class.java.getDeclaredMethod("onNewVideoFrame", IntArray::class.java, Int::class.java, Int::class.java,
            ByteArray::class.java, Int::class.java, Int::class.java).apply { isAccessible = true }
            .invoke(player, image, 160, 120, ByteArray(metadata.size) { metadata[it].toByte() }, 0, 0)
    }

    /**
     * Writes one object as a tag byte before each field: id, x, y, w and h take two bytes, high
     * byte first, and the colour takes four bytes from alpha to blue. For example, x = 300 gives
     * 1, 44.
     */
    private fun box(id: Int, type: Int, x: Int, y: Int, w: Int, h: Int, argb: Long) = intArrayOf(
        0x01, id shr 8, id and 0xff, 0x02, type, 0x03, x shr 8, x and 0xff, 0x04, y shr 8, y and 0xff,
        0x06, w shr 8, w and 0xff, 0x05, h shr 8, h and 0xff,
        0x07, (argb shr 24).toInt() and 0xff, (argb shr 16).toInt() and 0xff, (argb shr 8).toInt() and 0xff, argb.toInt() and 0xff, 0x08, 4)

    @Test
    fun playerPaintsTheStandInsFramesAndOverlay() {
        player.play("rtsp://127.0.0.1/live/101?stream=1&authorizationid=abc")
        try {
            val deadline = System.currentTimeMillis() + 5000
            // Polls every 50 ms until the player reports at least one second of play, giving up
            // after five seconds so that a stream that never starts fails the assertions instead
            // of hanging.
            while (player.timeSecond < 1 && System.currentTimeMillis() < deadline) Thread.sleep(50)
            val image = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).also { player.paint(Canvas(it), 0, 640, 480) }
            val pixels = IntArray(640 * 480).also { image.getPixels(it, 0, 640, 0, 0, 640, 480) }
            assertTrue("frame", pixels.any { it != 0 && !isColour(it, 0, 0, 0) })
            // A red pixel anywhere means the overlay from the stream's metadata was drawn over the
            // frame.
            assertTrue("overlay box", pixels.any { isColour(it, 255, 0, 0) })
        } finally {
            // Stopping in finally ends playback even when an assertion fails, so it does not
            // outlive the test.
            player.stop()
        }
    }

    @Test
    fun overlayDrawsBoxOvalAndPolygonUpToTheEndCode() {
        // Four objects: a type 1 box, a type 8 object checked as an oval, a green three-point
        // polygon, then 0x7F and a blue box that must not appear. The assertions take x and y as
        // the centre: the first box spans frame x 20 to 60, so at twice the size its left edge is
        // at canvas x 40 and its middle at x 80.
        frame(*box(1, 1, 40, 30, 40, 20, 0xffff0000), *box(2, 8, 120, 30, 40, 20, 0xffffff00),
            0x01, 0, 3, 0x02, 5, 0x07, 0xff, 0, 0xff, 0, 0x0B, 3, 0, 10, 0, 110, 0, 70, 0, 110, 0, 40, 0, 80,
            0x7F, *box(4, 1, 120, 90, 40, 20, 0xff0000ff))
        val image = painted()
        assertTrue("box edge", isColour(image.getPixel(40, 60), 255, 0, 0))
        assertTrue("box inside", isColour(image.getPixel(80, 60), 0, 0, 0))
        assertTrue("oval edge", isColour(image.getPixel(201, 60), 255, 255, 0))
        // Canvas (80, 210) is frame (40, 105), inside the polygon.
        assertTrue("polygon inside", isColour(image.getPixel(80, 210), 0, 255, 0))
        // The blue box after 0x7F would be centred at frame (120, 90), which is canvas (200, 180);
        // black there shows that parsing stopped.
        assertTrue("after the end code", isColour(image.getPixel(200, 180), 0, 0, 0))
    }

    @Test
    fun frameAndOverlayArePaintedAtTheFramesOwnSizeAndFitACanvasWidth() {
        frame(*box(1, 1, 40, 30, 40, 20, 0xffff0000), 0x7F)
        fun frameAt(image: Bitmap, x: Int, y: Int) = isColour(image.getPixel(x, y), 0, 0, 0) && Color.alpha(image.getPixel(x, y)) == 255
        // A 160 x 120 canvas draws at scale 1, so the box's left edge sits at x 20, y 30.
        val own = painted(160, 120)
        assertTrue("box edge", isColour(own.getPixel(20, 30), 255, 0, 0))
        assertTrue("frame", frameAt(own, 100, 100))
        // A 320 x 480 canvas is fitted by width. Scale 2 gives a 320 x 240 image, so y 230 is
        // still frame and y 300 stays transparent.
        val tall = painted(320, 480)
        assertTrue("box edge on a tall canvas", isColour(tall.getPixel(40, 60), 255, 0, 0))
        assertTrue("frame on a tall canvas", frameAt(tall, 300, 230))
        assertEquals("below the frame", 0, Color.alpha(tall.getPixel(300, 300)))
    }

    @Test
    fun anObjectReusingThePreviousPointsIsDrawnWhereTheyAre() {
        // The second object sets only an id and a blue colour. It is expected over the polygon's
        // pixel, so it must reuse the previous object's points.
        frame(0x01, 0, 3, 0x02, 5, 0x07, 0xff, 0, 0xff, 0, 0x0B, 3, 0, 10, 0, 110, 0, 70, 0, 110, 0, 40, 0, 80,
            0x01, 0, 4, 0x07, 0xff, 0, 0, 0xff, 0x7F)
        assertTrue(isColour(painted().getPixel(80, 210), 0, 0, 255))
    }

    @Test
    fun brokenOverlayDataDrawsWhatCameWhole() {
        // The second box is cut after nine values, just past its x. The whole first box must still
        // be drawn, and nothing at the cut box's centre.
        frame(*box(1, 1, 40, 30, 40, 20, 0xffff0000), *box(2, 1, 120, 90, 40, 20, 0xff0000ff).copyOf(9))
        val image = painted()
        assertTrue(isColour(image.getPixel(40, 60), 255, 0, 0))
        assertTrue(isColour(image.getPixel(200, 180), 0, 0, 0))
    }

    @Test
    fun streamersRefuseCallsBeforeTheyAreReady() {
        val streamer = MediaStreamer()
        // Every call on a streamer that was never set up fails with a message naming the streamer;
        // init with an empty URL or a missing file fails too.
        assertEquals("LiveStreamer not ready", runCatching { streamer.sendFrameThroughLiveStreamer(ByteArray(10), 0f, 0f, 0f) }.exceptionOrNull()?.message)
        assertEquals("FileStreamer is not ready", runCatching { streamer.postInitFileStreamer("rtsp://x", false) }.exceptionOrNull()?.message)
        assertEquals("FileStreamer is not ready", runCatching { streamer.sendFrameThroughFileStreamer(0, 0) }.exceptionOrNull()?.message)
        assertEquals("LiveStreamer initialization failed", runCatching { streamer.initLiveStreamer("", 320, 240) }.exceptionOrNull()?.message)
        assertEquals("FileStreamer initialization failed", runCatching { streamer.initFileStreamer("rtsp://x", "/no/such/file", mapOf(), false, 10) }.exceptionOrNull()?.message)
    }

    @Test
    fun streamersAndClientRunOnTheStandIn() {
        val live = MediaStreamer()
        live.initLiveStreamer("rtsp://127.0.0.1/push", 4, 4)
        live.sendFrameThroughLiveStreamer(ByteArray(24), 32.1f, 34.8f, 10f)
        try {
            // A 3-byte frame is refused on a 4 x 4 stream that accepted 24 bytes, and the error
            // code is carried in the message.
            live.sendFrameThroughLiveStreamer(ByteArray(3), 0f, 0f, 0f)
            fail()
        } catch (e: Exception) {
            assertEquals("Failed to send video frame through LiveStreamer. Error: -2", e.message)
        }
        live.destroyLiveStreamer()

        // A 100000-byte temporary file serves as the clip; deleteOnExit removes it when the JVM
        // ends.
        val video = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(100_000) { it.toByte() }); deleteOnExit() }
        val file = MediaStreamer()
        file.initFileStreamer("rtsp://127.0.0.1/upload", video.path, mapOf("name" to "clip"), false, 10)
        assertEquals(0, file.postInitFileStreamer("rtsp://127.0.0.1/upload", false))
        var sent = 0
        // Each send returns the bytes it sent. The loop adds them up until a call returns 0 or
        // less, and all 100000 bytes must have gone out.
        while (true) sent += file.sendFrameThroughFileStreamer(0, 0).takeIf { it > 0 } ?: break
        assertEquals(100_000, sent)
        file.destroyFileStreamer()

        val client = MediaClient("127.0.0.1", 8080, false, 5000)
        // Server info echoes the host, port and https flag given to the constructor, while login
        // is refused with -1 and no result.
        assertEquals(mapOf("host" to "127.0.0.1", "port" to "8080", "https" to "false"), client.serverInfo.result)
        val login = client.login("operator", "operator1")
        assertEquals(-1, login.errorCode)
        assertNull(login.result)
        client.destroy()
    }
}
