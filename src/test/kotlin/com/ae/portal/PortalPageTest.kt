/*
 * Drives the portal screen's WebView callbacks as a page would, and also its health monitor. The
 * callbacks covered are the chrome client's window opening and closing, the download listener, the
 * file chooser, the context menu, URL overriding, progress, orientation and layout changes. Each
 * test launches through launchPortal against a loopback server and reads the results from
 * Robolectric shadows: started intents, WebView state, toasts and system UI flags. The webview and
 * chrome helpers shorten that shadow access, and openPopUp repeats the window.open handshake.
 */
package com.ae.portal

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.android.internal.view.menu.ContextMenuBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File

/** What the portal screen does for its page, from the running app. */
@RunWith(RobolectricTestRunner::class)
class PortalPageTest {
    private val server = LoopbackServer()

    @After
    fun stop() = server.close()

    private fun portal(): MainActivity {
        server.servePortal()
        return launchPortal().get()
    }

    private val MainActivity.webview get() = binding.webview
    /**
     * The WebChromeClient that the activity set on its WebView, as the shadow recorded it.
     */
    private val MainActivity.chrome get() = shadowOf(webview).webChromeClient

    /** The page's window.open: the chrome client gets a new WebView for it. */
    private fun MainActivity.openPopUp(): WebView {
        // In window.open, the chrome client is expected to put a new WebView into the transport
        // carried by the message and then send the message. Idling runs that posted message before
        // transport.webView is read.
        val transport = webview.WebViewTransport()
        // The flags say the window is not a dialog and comes from a user gesture.
        chrome.onCreateWindow(webview, false, true, Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport })
        shadowOf(Looper.getMainLooper()).idle()
        return transport.webView
    }

    @Test
    fun popUpsOpenAboveTheMainPageAndClose() {
        val main = portal()
        // With auto-rotate on, an open pop-up is expected to free the orientation to SENSOR.
        Settings.System.putInt(main.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        val popUp = main.openPopUp()
        // The pop-up goes in above the main page as the host's second child, and the main page is
        // paused beneath it.
        assertEquals(popUp, main.binding.webviewHost.getChildAt(1))
        assertEquals(R.drawable.baseline_close, shadowOf(main.binding.imgDrag.drawable).createdFromResId)
        assertTrue(shadowOf(main.webview).wasOnPauseCalled())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.requestedOrientation)

        // Back closes the pop-up, resumes the main page and returns to sensor portrait.
        main.onBackPressed()
        assertEquals(1, main.binding.webviewHost.childCount)
        assertTrue(shadowOf(main.webview).wasOnResumeCalled())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.requestedOrientation)

        main.openPopUp()
        // While a pop-up is open, the floating button closes it instead of opening the menu.
        main.tapFloatingButton()
        assertEquals(1, main.binding.webviewHost.childCount)

        // With auto-rotate off, a pop-up locks the screen to portrait.
        Settings.System.putInt(main.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        val closing = main.openPopUp()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        // onCloseWindow removes the pop-up at once, but the launcher icon comes back only after a
        // delay, hence the 300 ms of looper time.
        main.chrome.onCloseWindow(closing)
        assertEquals(1, main.binding.webviewHost.childCount)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        assertEquals(R.mipmap.ic_launcher_round, shadowOf(main.binding.imgDrag.drawable).createdFromResId)
    }

    @Test
    fun downloadsSaveDataUrlsAndSendOthersOut() {
        // As on a device, the public Downloads folder lies in the external storage that the provider shares.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        val main = portal()
        val downloads = shadowOf(main.webview).downloadListener
        downloads.onDownloadStart("data:image/png;base64,aGVsbG8=", "", "", "image/png", 5)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("image/*", opened.type)
        assertEquals("hello", File(opened.data!!.path!!).readText())
        downloads.onDownloadStart("data:text/plain,hello%20there", "", "", "text/plain", 0)
        val text = shadowOf(main).nextStartedActivity
        assertEquals("text/*", text.type)
        assertEquals("hello there", File(text.data!!.path!!).readText())

        // A URL that is not a data URL is not saved but sent out in an intent whose data is the
        // URL.
        downloads.onDownloadStart("${server.url}file.apk", "", "", "", 0)
        assertEquals("${server.url}file.apk", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun fileChooserHandsThePickedFileToThePage() {
        val main = portal()
        // picked starts as an empty array and not null, so the later assertNull shows that
        // cancelling handed null to the page.
        var picked: Array<Uri>? = arrayOf()
        val callback = ValueCallback<Array<Uri>> { picked = it }
        main.chrome.onShowFileChooser(main.webview, callback, null)
        val chooser = shadowOf(main).nextStartedActivityForResult
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val file = Uri.parse("content://media/1")
        // An OK result with a data URI reaches the page as an array holding that one URI.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), picked?.toList())

        main.chrome.onShowFileChooser(main.webview, callback, null)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked)
    }

    @Test
    fun saveImageOpensTheImageUrlOrSaysItCannot() {
        val main = portal()
        // Item 1 is the save-image action. A real URL is opened in an intent, while "not a url"
        // ends in the error toast.
        for (url in listOf("${server.url}a.png", "not a url")) {
            shadowOf(main.webview).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url))
            val menu = ContextMenuBuilder(main)
            main.onCreateContextMenu(menu, main.webview, null)
            menu.performIdentifierAction(1, 0)
        }
        assertEquals("${server.url}a.png", shadowOf(main).nextStartedActivity.dataString)
        assertEquals("Sorry.. Something Went Wrong.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun externalLinksGoOutAndTheDepositPageLoadsOnReturn() {
        // servePortal must finish before the launch, and let keeps that order in one expression.
        val controller = server.servePortal().let { launchPortal() }
        val main = controller.get()
        // A main-frame tel: link with a user gesture, the kind the page cannot load itself.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("tel:123")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the WebView does not load the link; the app sends it out instead.
        assertTrue(shadowOf(main.webview).webViewClient.shouldOverrideUrlLoading(main.webview, request))
        assertEquals("tel:123", shadowOf(main).nextStartedActivity.dataString)
        // Coming back after the link went out is expected to load the deposit history page under
        // the home URL.
        controller.pause().resume()
        assertEquals("${server.url}finan-history/deposit", shadowOf(main.webview).lastLoadedUrl)
    }

    @Test
    fun backGoesBackInThePageAndFullProgressHidesTheLoadingText() {
        val main = portal()
        // When the page can go back, Back is expected to move back in its history rather than
        // leave the screen.
        shadowOf(main.webview).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowOf(main.webview).goBackInvocations)
        // The text is forced visible so that the hiding at 100% can be seen. The hiding is posted,
        // so the looper is idled.
        main.binding.statusText.visibility = View.VISIBLE
        main.chrome.onProgressChanged(main.webview, 100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, main.binding.statusText.visibility)
    }

    @Test
    fun landscapeSetsTheBodyHeightAndStatusIconsFollowTheBarColour() {
        val main = portal()
        // A landscape copy of the current configuration is expected to make the page run script
        // that sets document.body.style.height.
        main.onConfigurationChanged(Configuration(main.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertTrue(shadowOf(main.webview).lastEvaluatedJavascript.contains("document.body.style.height"))
        // A white bar needs dark icons, so the light-status-bar flag is set. A black bar clears
        // it.
        main.setStatusBarColor(Color.WHITE)
        assertTrue(main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        main.setStatusBarColor(Color.BLACK)
        assertTrue(main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0)
    }

    @Test
    fun whenTheKeyboardHidesTheSystemUiFlagsComeBack() {
        val decor = portal().window.decorView
        val height = decor.height
        // The flags are cleared first so that their return can be seen.
        decor.systemUiVisibility = 0
        // The window reaches below its visible frame while the keyboard covers its lower part.
        decor.layout(0, 0, decor.width, height * 2)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(0, decor.systemUiVisibility)
        decor.layout(0, 0, decor.width, height)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        // Once the window fits its frame again, exactly LAYOUT_STABLE and LOW_PROFILE are expected
        // to be set.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.systemUiVisibility)
    }

    @Test
    fun theHealthMonitorReloadsTheHomeUrlWhenTheHostStopsAnswering() {
        server.servePortal()
        // Without a home page, / answers 404, and the monitor is expected to clear the cache and
        // reload the home URL.
        server.pages.remove("/")
        val main = launchPortal().get()
        idleUntil { shadowOf(main.webview).wasClearCacheCalled() }
        assertEquals(server.url, shadowOf(main.webview).lastLoadedUrl)
    }

    @Test
    fun theHealthMonitorGivesUpOnAHostThatStalls() {
        server.servePortal()
        val portal = launchPortal()
        // The delay is set after the launch, so only the monitor's checks stall. A check that
        // takes 6 s, while clearCache is expected within 5 s, means the monitor gives up on a
        // stalled host before it answers.
        server.delayMs = 6_000
        portal.pause().resume()
        idleUntil(5_000) { shadowOf(portal.get().webview).wasClearCacheCalled() }
    }
}
