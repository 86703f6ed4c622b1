/*
 * Hosts a web portal in a WebView and adds native features around it: popup windows, image upload,
 * saving of data: URL downloads, a floating-button menu, connection-line selection, and a health
 * monitor that reloads the home page when the current domain is reported unhealthy. The main
 * WebView in binding.webview loads homeUrl. Each page call to window.open goes through
 * chromeClient.onCreateWindow, which stacks an extra WebView in binding.webviewHost and records it
 * in blankWebView. popTopWebView unwinds that stack when the back key, the floating button or
 * openExternalUrl calls it. homeUrl is reassigned only in setHomeUrl, which also updates
 * AppRepo.domainUrl, the agent cookie and the monitored URL. Lifecycle callbacks pause and resume
 * whichever WebView is on top, start and stop the monitor, and switch between forced portrait and
 * the system auto-rotate setting according to isLockRotation.
 */
package com.ae.portal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ae.common.device.DeviceHelper
import com.ae.common.firebase.FirebaseHelper
import com.ae.common.google.GoogleHelper
import com.ae.common.line.LineHelper
import com.ae.portal.common.adjust.AdjustHelper
import com.ae.portal.common.jpush.JPushHelper
import com.ae.portal.common.threadmanager.ThreadManager
import com.ae.portal.databinding.ActivityMainBinding
import com.ae.portal.datamodel.AutoLineData
import com.ae.portal.dialogs.DialogsNavigator
import com.ae.portal.repo.AppRepo
import com.ae.portal.view.LandingActivity
import com.ae.portal.viewmodel.LandingViewModel
import com.ae.portal.viewmodel.MainViewModel
import com.ae.portal.widget.AutoLineAdapter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : AppCompatActivity() {
    private val TAG = "MainActivity"

    @Inject
    lateinit var deviceHelper: DeviceHelper

    @Inject
    lateinit var dialogsNavigator: DialogsNavigator

    @Inject
    lateinit var firebaseHelper: FirebaseHelper

    @Inject
    lateinit var googleHelper: GoogleHelper

    @Inject
    lateinit var lineHelper: LineHelper

    /**
     * When the returned data URI starts with the configured redirect prefix, the first_name,
     * last_name and user_id query parameters are read from it and joined with commas.
     */
    private val oneTapLauncher4telegram: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri: Uri? = result.data?.data
            if (uri != null && uri.toString().startsWith("YOUR_REDIRECT_URI")) {
                val firstName = uri.getQueryParameter("first_name")
                val lastName = uri.getQueryParameter("last_name")
                val userId = uri.getQueryParameter("user_id")
                val userInfo = "$firstName, $lastName, $userId"
            }
        }
    /**
     * These launchers are created as field initializers because activity result launchers must be
     * registered before the activity reaches STARTED; onCreate hands the LINE and Google ones to
     * their helpers, and the results are passed straight back to those helpers.
     */
    private val oneTapLauncher4Line: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            lineHelper.onActivityResult(result)
        }
    private val oneTapLauncher: ActivityResultLauncher<IntentSenderRequest> =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                googleHelper.onActivityResult(result)
            }

    /**
     * Runs the floating-menu actions on the UI thread; it is destroyed in onDestroy, so nothing
     * may be posted to it after that.
     */
    private val threadManager = ThreadManager()
    /**
     * Created lazily on first use; the same instance is passed to every AeWebViewClient and builds
     * the agent cookie strings.
     */
    private val viewModel: MainViewModel by lazy {
        ViewModelProvider(this)[MainViewModel::class.java]
    }

    private val landingViewModel: LandingViewModel by lazy {
        ViewModelProvider(this)[LandingViewModel::class.java]
    }

    /**
     * Inflated on first access. Because setContentView(binding.rootView) runs in onCreate, any
     * earlier access only inflates the views without attaching them.
     */
    internal val binding: ActivityMainBinding by lazy {
        ActivityMainBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Holds the pending upload callback between onShowFileChooser and onActivityResult; it is set
     * back to null once a value is delivered.
     */
    private var mOpenFileCallback: ValueCallback<Array<Uri>>? = null

    private val FILECHOOSER_RESULTCODE = 1001
    private var mWebViewClient: AeWebViewClient? = null
    /**
     * Starts from AppRepo.domainUrl; the two are kept equal by setHomeUrl, and an empty value
     * makes the Home menu item open LandingActivity instead of a page.
     */
    private var homeUrl: String = AppRepo.domainUrl
    private var mContext: Context? = null
    /**
     * Checks homeUrl while the activity is visible: it is started in onResume and setHomeUrl, and
     * stopped in onStop.
     */
    private val portalHealthyMonitor = PortalHealthyMonitor()
    private var sessionStart: Long = System.currentTimeMillis()
    private var isShowDebug: Boolean = false
    private var isNeedToUseBestUrl = false
    /**
     * Only when true does showLoading make the status text visible; nothing shown here sets it to
     * true.
     */
    private var mToggleUrl = false
    /**
     * A non-empty value marks that an external URL was opened, which makes every later onResume
     * load the deposit history page; it starts empty so the first resume skips that.
     */
    private var mLoadingExternalUrl: String? = ""
    private var userAgentString: String = ""
    /**
     * Overwritten with the current time in both onStart and onStop.
     */
    private var enterBackgroundTime: Long = 0
    /**
     * Collects page console output as lines of the form "[LEVEL]message";
     * resetConsoleMessageLogger empties it.
     */
    private val mConsoleMessageLogger = StringBuilder()
    private var cookieManager: CookieManager = CookieManager.getInstance()
    /**
     * One client is shared by the main WebView and by every popup, so popups opened from popups
     * also arrive in onCreateWindow.
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        // Called when a page runs window.close(). The popup is destroyed, then popTopWebView
        // removes the top WebView from the host and from blankWebView so the stack and the set
        // stay in step.
        override fun onCloseWindow(window: WebView?) {
            Log.d(TAG, "onCloseWindow.")
            hideSystemUI()
            window!!.destroy()
            popTopWebView()
        }

        // Returning false leaves the default console handling in place; this method only adds a
        // copy to mConsoleMessageLogger.
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            mConsoleMessageLogger.append("[").append(consoleMessage!!.messageLevel().name).append("]")
            mConsoleMessageLogger.append(consoleMessage.message()).append("\n")
            return false
        }

        // Creates a WebView for window.open or target=_blank and hands it back through the
        // WebViewTransport in resultMsg. It returns true only when that hand-off succeeds. On any
        // exception it returns false, so no window is created.
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // While a popup is open, rotation follows the system auto-rotate setting (sensor if
            // enabled, portrait otherwise); popTopWebView locks portrait again.
            isLockRotation.set(false)
            if (Settings.System.getInt(
                    contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0
                ) == 1
            ) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            try {
                // Uses the opener's context so the popup belongs to this activity.
                val newWebView = WebView(view!!.context)
                val settings = newWebView.settings
                settings.domStorageEnabled = true
                settings.javaScriptEnabled = true
                settings.allowContentAccess = true
                settings.allowUniversalAccessFromFileURLs = false
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.setSupportZoom(true)
                settings.builtInZoomControls = true
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                settings.setUserAgentString(settings.userAgentString)
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                settings.setSupportMultipleWindows(true)
                settings.mediaPlaybackRequiresUserGesture = false
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    binding.webview.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_AUTO
                }
                // Runs after the inline settings and overwrites most of them, including the user
                // agent, so popups end up with the same configuration as the main WebView.
                setupWebViewSettings(newWebView)
                // Setting this client again lets the popup open further popups through the same
                // path.
                newWebView.webChromeClient = this
                newWebView.webViewClient = AeWebViewClient(this@MainActivity, viewModel, newWebView)
                newWebView.layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                // Third-party cookies are allowed per WebView, so each new popup needs its own
                // call.
                cookieManager.setAcceptThirdPartyCookies(newWebView, true)
                // Children of webviewHost are stacked in creation order; getTopWebView and
                // popTopWebView depend on the newest popup being the last child.
                binding.webviewHost.addView(newWebView)
                // Only after the transport carries the new WebView and the message is sent does
                // the opener's window.open receive the new window.
                val webViewTransport = resultMsg!!.obj as WebView.WebViewTransport
                webViewTransport.webView = newWebView
                resultMsg.sendToTarget()
                // Registers the popup so onStart, onStop and popTopWebView can pause or resume it
                // instead of the main WebView.
                blankWebView.add(newWebView)
                // Pauses the main page while the popup covers it; popTopWebView resumes it when
                // the last popup is closed.
                binding.webview.onPause()
                // The close icon shows that the next tap on the floating button closes the popup,
                // because onClickFloatingButton calls popTopWebView first.
                binding.imgDrag.setImageResource(R.drawable.baseline_close)
                binding.imgDrag2.visibility = View.GONE
                // Same download handling as the main WebView: data: URLs are written to Downloads,
                // and any other URL is handed to an external app.
                newWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                    Log.d(TAG, "onDownloadStart $url")
                    if (url.startsWith("data:")) {
                        createAndSaveFileFromBase64Url(url)
                        return@setDownloadListener
                    }
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                }
                return true
            } catch (e: Exception) {
                Log.e(TAG, "onCreateWindow", e)
            }
            return false
        }

        // The progress value is passed to updateProgressTask in a lifecycleScope coroutine, so the
        // work is cancelled when the activity is destroyed.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            Log.d(TAG, "onProgressChanged: $newProgress")
            lifecycleScope.launch {
                updateProgressTask(this@MainActivity, newProgress)
            }
        }

        // Returning true means this activity now owns filePathCallback and must call
        // onReceiveValue once. WebView does not open another chooser until it does, which
        // onActivityResult takes care of.
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            Log.d(TAG, "onShowFileChooser ")
            // A callback left over from a previous chooser is replaced without being answered.
            mOpenFileCallback = filePathCallback
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            // Only images are offered, whatever the page's accept types say; the answer comes back
            // in onActivityResult with FILECHOOSER_RESULTCODE.
            startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE
            )
            return true
        }
    }

    /**
     * Removes every cookie in the shared CookieManager, for every site, and flushes so the removal
     * is written to storage at once.
     */
    private fun cleanCookie() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Saves a data: URL into the public Downloads folder and opens it with a viewer. The file name
     * is the current time in milliseconds plus the subtype, for example "<millis>.png". Returns
     * the file path, even when writing failed.
     */
    private fun createAndSaveFileFromBase64Url(url: String): String {
        try {
            val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
            m.invoke(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // For "data:image/png;base64,AAAA" the text between the first '/' and the first ';' or ','
        // is "png"; for "data:text/plain,hi" it is "plain".
        val filetype = url.substring(url.indexOf("/") + 1, url.indexOfAny(charArrayOf(';', ',')))
        val filename = System.currentTimeMillis().toString() + "." + filetype
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(dir, filename)
        try {
            if (!dir.exists()) {
                dir.mkdirs()
            }
            if (!file.exists()) {
                FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
            }
            val pureBase64Encoded = url.substring(url.indexOf(",") + 1)
            // The header before the first comma decides the decoding: "data:image/png;base64" ends
            // with ";base64" and is Base64-decoded, while "data:text/plain,hello%20world" is
            // percent-decoded to "hello world" and written as bytes.
            val decodedBytes = if (url.substring(0, url.indexOf(",")).endsWith(";base64")) {
                Base64.decode(pureBase64Encoded, Base64.DEFAULT)
            } else {
                Uri.decode(pureBase64Encoded).toByteArray()
            }
            val os: OutputStream = FileOutputStream(file)
            // use closes the stream even when write throws.
            os.use { it.write(decodedBytes) }
            // Scanning makes the new file appear in galleries and file apps; the callback only
            // logs the path and the content Uri.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(file.toString()),
                null
            ) { path, uri ->
                Log.i("ExternalStorage", "Scanned $path:")
                Log.i("ExternalStorage", "-> uri=$uri")
            }
            val mediaType = url.substring(url.indexOf(":") + 1, url.indexOf("/"))
            val intent = Intent()
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(Uri.fromFile(file), "$mediaType/*")
            startActivity(intent, null)
        } catch (e: IOException) {
            val errorMessage = e.message
            if (errorMessage!!.contains("Permission denied")) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 1
                )
            }
        }
        return file.toString()
    }

    /**
     * Each step has its own catch-all, so a WebView that is already destroyed only logs an error.
     * Callers must remove the view from its parent themselves, as popTopWebView does.
     */
    private fun destroyWebView(webView: WebView) {
        try {
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroyDrawingCache()
            webView.destroy()
        } catch (e: Exception) {
            Log.e(TAG, "destroyWebview", e)
        }
    }

    fun getHomeUrl(): String {
        return this.homeUrl
    }

    /**
     * With currency "USD" the result is homeUrl followed by "?switch_currency=USD"; with null it
     * is homeUrl unchanged. No check is made for a query string already in homeUrl.
     */
    private fun getHomeUrlWhenLoadHomePage(currency:String?=null): String {
        val params = currency?.let { "switch_currency=$it" } ?: ""
        return this.homeUrl + (params.takeIf { currency!=null }?.let { "?$it" }?:"")
    }
    /**
     * Scans children from last to first and returns the last WebView, which is the newest popup if
     * any is open; null when the host has no WebView child.
     */
    private fun getTopWebView(): WebView? {
        if (binding.webviewHost.childCount == 0) {
            return null
        }
        for (i in binding.webviewHost.childCount - 1 downTo 0) {
            val view: View = binding.webviewHost.getChildAt(i)
            if (view is WebView) return view
        }
        return null
    }

    /**
     * Hides the status text that showLoading fills.
     */
    private fun hideLoading() {
        binding.statusText.visibility = View.GONE
    }

    /**
     * Sets only LAYOUT_STABLE and LOW_PROFILE, replacing all other visibility flags. It is called
     * again after dialogs close, when the keyboard hides and after popups close.
     */
    fun hideSystemUI() {
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    }

    /**
     * 悬浮按钮点击处理
     */
    private val floatingActions = ArrayList<Runnable>()

    /**
     * Tapping the floating button closes the top popup if there is one. Otherwise it builds a menu
     * in which entriesName[i] and floatingActions[i] belong together, so every label must be added
     * together with its action and in the same order.
     */
    private fun onClickFloatingButton() {
        if (popTopWebView()) return
        // Actions from the previous menu are dropped, so a stale index can never run an old
        // action.
        floatingActions.clear()

        val entriesName = ArrayList<CharSequence>()
        // A non-empty demo list puts an "AELIVETEST" entry first; it loads the "lanuchUrl" field
        // of the first demo entry into the main WebView.
        val demoGameList = AppConfig.getInstance().demoGameList
        if (demoGameList.isNotEmpty()) {
            entriesName.add("AELIVETEST")
            floatingActions.add {
                val test = AppConfig.getInstance().demoGameList[0]
                binding.webview.loadUrl(test["lanuchUrl"].asString)
            }
        }
        // With no configured menu only Home is offered, plus the demo entry if there is one.
        if (AppRepo.functionMenuList.isEmpty()) {
            entriesName.add(getString(R.string.home))
            floatingActions.add {
                // An empty homeUrl sends the user to LandingActivity; SINGLE_TOP reuses that
                // activity if it is already on top.
                if (TextUtils.isEmpty(homeUrl)) {
                    val intent = Intent(this@MainActivity, LandingActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                } else {
                    // Open the website
                    setHomeUrl(homeUrl)
                    showLoading(homeUrl)
                }
                // Clearing history here stops the back key from returning to pages from before
                // Home was chosen.
                binding.webview.clearHistory()
            }
        } else AppRepo.functionMenuList.forEach { data ->
            when (data.type) {
                "home" -> {
                    entriesName.add(getString(R.string.home))
                    floatingActions.add {
                        if (TextUtils.isEmpty(homeUrl)) {
                            val intent = Intent(this@MainActivity, LandingActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                        } else {
                            // Open the website
                            setHomeUrl(homeUrl)
                            showLoading(homeUrl)
                        }
                        binding.webview.clearHistory()
                    }
                }
                "cache" -> {
                    // The cache entry clears WebView cache, history, form data, SSL choices, all
                    // cookies, the cache folder, WebView databases, web storage, the app token,
                    // AppConfig and the dispatch domain list, then runs clearCacheTask. A failure
                    // at any step skips the steps after it.
                    entriesName.add(getString(R.string.clean_cache))
                    floatingActions.add {
                        try {
                            binding.webview.clearCache(true)
                            binding.webview.clearHistory()
                            binding.webview.clearFormData()
                            binding.webview.clearSslPreferences()
                            cleanCookie()
                            Utils.clearCacheFolder(cacheDir)
                            deleteDatabase("WebView.db")
                            deleteDatabase("WebViewCache.db")
                            WebStorage.getInstance().deleteAllData()
                            AeApplication.instance().setToken("")
                            AppConfig.getInstance().clear()
                            AppRepo.dispatchDomainList.clear()
                            lifecycleScope.launch {
                                clearCacheTask(this@MainActivity)
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "clear cache", e)
                        }
                    }
                }
                "openbrowser" -> {
                    // Prefers the menu item's own url, then homeUrl; when both are empty the entry
                    // is left out of the menu entirely.
                    val openUrl =
                        if (data.url != null && data.url!!.isNotEmpty()) data.url else if (!TextUtils.isEmpty(
                                homeUrl
                            )
                        ) homeUrl
                        else ""
                    if (openUrl!!.isNotEmpty()) {
                        entriesName.add(getString(R.string.open_in_browser))
                        floatingActions.add {
                            try {
                                val i = Intent(Intent.ACTION_VIEW)
                                i.data = Uri.parse(openUrl)
                                startActivity(i)
                            } catch (e: Exception) {
                                showError("Error", e.message!!)
                            }
                        }
                    }
                }
                "chooseline" -> {
                    // Offered only when dispatch domains are known, because chooseLineTask picks
                    // among them.
                    if (AppRepo.dispatchDomainList.isNotEmpty()) {
                        entriesName.add(getString(R.string.choose_connection))
                        floatingActions.add {
                            // launchWhenResumed delays the work until the activity is resumed
                            // again, since the tap may arrive while a dialog is still closing.
                            lifecycleScope.launchWhenResumed {
                                chooseLineTask(this@MainActivity)
                            }
                        }
                    }
                }
                "logs" -> {
                    entriesName.add(getString(R.string.logs))
                    floatingActions.add {
                        lifecycleScope.launchWhenResumed {
                            // A checksum beginning with "<!DOCTYPE html>" means an HTML page came
                            // back instead of a checksum, so a fetch-failed text is shown in its
                            // place.
                            val check = AeApplication.instance().checkSumNew!!
                            val message =
                                ((if (check.startsWith("<!DOCTYPE html>")) "[CheckSum]:Check sum fetch fail, please try again later" else "[CheckSum]:$check")
                                    .plus("\n\n")
                                    .plus("[EcStatus]:${AppRepo.useECResource}")
                                    .plus("\n\n")
                                    .plus("[BuildNumber]:${BuildConfig.VERSION_CODE}")
                                    .plus("\n\n"))
                            dialogsNavigator.showLogDialog(message)
                        }

                    }
                }
                else -> {}
            }
        }
        // The dialog index of each item matches its index in floatingActions because both lists
        // were filled in step.
        val entries = entriesName.toTypedArray()
        val menuDialog: AlertDialog = AlertDialog.Builder(this).setTitle( getString(R.string.app_name) + " "+ Utils.getVersion()).setItems(entries) { dialog,
             which ->
                if (which >= 0 && which < floatingActions.size) {
                    // The index is checked against floatingActions before use; the action is
                    // posted rather than run directly, so it runs after the click returns.
                    val runnable = floatingActions[which]
                    threadManager.postToUIThread(runnable)
                }
            }.setOnDismissListener { hideSystemUI() }.create()
        // Dismissing the menu in any way calls hideSystemUI through the listener set above.
        showAlertDialog(menuDialog)
    }

    /**
     * Opens the image URL from the hit test in an external app, for example a browser that can
     * save it; an invalid URL only shows a toast. Returning false lets the menu continue its
     * normal handling.
     */
    private fun onCreateContextMenuItemClick(result: WebView.HitTestResult, menuItem: MenuItem): Boolean {
        val url = result.extra
        if (URLUtil.isValidUrl(url)) {
            Log.d(TAG, "onDownloadStart: $url")
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        } else {
            Toast.makeText(this, "Sorry.. Something Went Wrong.", Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Only FILECHOOSER_RESULTCODE is handled, and only while a callback is waiting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mOpenFileCallback) {
                return
            }
            // A successful pick with a single data Uri is sent straight to the page.
            var result = if (data == null || resultCode != RESULT_OK) null else data.data
            if (result != null) {
                mOpenFileCallback?.onReceiveValue(arrayOf(result))
            } else if (data != null) {
                // Otherwise WebView parses the intent itself; for a cancel that carries data this
                // gives null.
                mOpenFileCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
            } else {
                // With no data at all, null tells the page that nothing was chosen, which also
                // lets WebView open a chooser again.
                mOpenFileCallback!!.onReceiveValue(null)
            }
            // Cleared so the next onShowFileChooser starts without a pending callback.
            mOpenFileCallback = null
        }
    }

    /**
     * Back closes the top popup first, otherwise goes back in the main WebView. super is never
     * called, so the back key never finishes this activity from here.
     */
    override fun onBackPressed() {
        if (popTopWebView()) {
            return
        }
        binding.webview.goBack()
    }

    /**
     * The order matters: injected helpers are used only after super.onCreate; the launchers are
     * given to the helpers before any login can start; the window flags are set before
     * setContentView; and the WebView is fully configured before its first loadUrl.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Firebase messaging auto-init and analytics collection are switched on only when the
        // helper says FCM is needed; otherwise their settings are left as they are.
        if(firebaseHelper.isNeedFcm()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        }
        googleHelper.setOneTapLauncher(oneTapLauncher)
        lineHelper.setOneTapLauncher(oneTapLauncher4Line)
        // Stored in adjustAdid.
        adjustAdid = adjustHelper.fetchAdid(this)
        this.mContext = this
        // The listener only reacts to UNHEALTHY: it stops the current load, clears the cache and
        // history, and loads homeUrl again.
        portalHealthyMonitor.setListener { status ->
            when (status) {
                PortalHealthyMonitor.SiteStatus.HEALTHY -> {
                    Log.d(TAG, "当前网址可用")
                }
                PortalHealthyMonitor.SiteStatus.UNHEALTHY -> {
                    Log.d(TAG, "当前网址被墙")
                    binding.webview.stopLoading()
                    binding.webview.clearCache(true)
                    binding.webview.clearHistory()
                    binding.webview.loadUrl(homeUrl)
                }
                else -> {}
            }
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        hideSystemUI()
        // The lazy binding is inflated here at the latest, because rootView is read.
        setContentView(binding.rootView)
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(binding.webview, true)
        val webView = binding.webview
        setupWebViewSettings(webView)
        // The field keeps the client for onConfigurationChanged, and the local copy below avoids
        // repeating the null checks.
        mWebViewClient = AeWebViewClient(this, viewModel, webView)
        val mWebViewClient = mWebViewClient!!
        mWebViewClient.setGoogleHelper(googleHelper)
        mWebViewClient.setLineHelper(lineHelper)

        webView.webViewClient = mWebViewClient
        webView.webChromeClient = chromeClient
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // data: URLs cannot be opened by another app, so they are saved locally; any other
        // download URL is opened in an external app.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Log.d(TAG, "onDownloadStart $url")
            if (url.startsWith("data:")) {
                createAndSaveFileFromBase64Url(url)
                return@setDownloadListener
            }
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
        // Long presses on the WebView now reach onCreateContextMenu.
        registerForContextMenu(webView)
        // The saved history is restored before the home page load, which then becomes the current
        // page.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        }
        webView.loadUrl(getHomeUrlWhenLoadHomePage())
        // Shared between the DOWN and UP events of the floating button to measure how long it was
        // held.
        val touchDownTime = AtomicLong()
        val imgDrag = binding.imgDrag
        // A press held longer than 5000 ms opens the line profiler when AppRepo.isShowInfo is set.
        // A shorter press counts as a tap only if the button moved less than 10 px on both axes.
        imgDrag.setOnTouchListener { _: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                touchDownTime.set(System.currentTimeMillis())
            } else if (event.action == MotionEvent.ACTION_UP) {
                // A press longer than 5 seconds opens the line profiler when info display is enabled
                isShowDebug = System.currentTimeMillis() - touchDownTime.get() > 5000
                if (isShowDebug && AppRepo.isShowInfo) {
                    startLineProfiler(LineProfilerCallback(this))
                    Toast.makeText(mContext, "Please Wait...", Toast.LENGTH_SHORT).show()
                } else {
                    // For example, a release 4 px right and 6 px up of the start counts as a tap;
                    // a 12 px move counts as a drag and opens nothing.
                    if (Math.abs(imgDrag.lastX - imgDrag.beginX) < 10 && Math.abs(imgDrag.lastY - imgDrag.beginY) < 10) {
                        onClickFloatingButton()
                    }
                }
            }
            // Returning false lets the draggable view still handle the event and move.
            false
        }
        // The launcher icon shows that no popup is open; onCreateWindow swaps it for a close icon.
        imgDrag.setImageResource(R.mipmap.ic_launcher_round)
        setupImgDrag2()
        setAgentId()
    }

    /**
     * Offers "save image" only when the long-pressed item is an image or an image inside a link.
     * The hit test is taken when the menu is built and is the one used when the item is clicked.
     */
    override fun onCreateContextMenu(contextMenu: ContextMenu?, view: View?, contextMenuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo)
        val result = binding.webview.hitTestResult
        if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 获取上下文菜单的初始化
            contextMenu
                ?.add(0, 1, 0, R.string.save_image)
                ?.setOnMenuItemClickListener { menuItem ->
                    onCreateContextMenuItemClick(result, menuItem)
                }
        }
    }

    /**
     * Only the main WebView is destroyed here; popups still in the host are not destroyed in this
     * method.
     */
    override fun onDestroy() {
        super.onDestroy()
        threadManager.destroy()
        destroyWebView(binding.webview)
        AppConfig.getInstance().release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * Request code 1 comes from createAndSaveFileFromBase64Url; only the first grant result is
     * checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Success", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }

    /**
     * After an external URL has been opened, every resume loads the deposit history page under
     * homeUrl. mLoadingExternalUrl is not reset here, so this repeats until setLoadingExternalUrl
     * changes it.
     */
    override fun onResume() {
        super.onResume()
        if (!TextUtils.isEmpty(mLoadingExternalUrl) && !TextUtils.isEmpty(this.homeUrl)) {
            var homeUrl = this.homeUrl
            // A homeUrl without a trailing slash gets one, so the page path is always joined with
            // exactly one "/" between them.
            if (!homeUrl.endsWith("/")) {
                homeUrl += "/"
            }
            val depositUrl = "finan-history/deposit"
            val url = "$homeUrl$depositUrl"
            binding.webview.loadUrl(url)
        }
        // Monitoring restarts on each resume because onStop stops it.
        if (!TextUtils.isEmpty(this.homeUrl)) {
            portalHealthyMonitor.setUrl(this.homeUrl)
            portalHealthyMonitor.start()
        }
    }

    /**
     * Saves only the main WebView's state; popups are not restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webview.saveState(outState)
    }

    /**
     * True forces portrait. onCreateWindow sets it to false so a popup can rotate, and
     * popTopWebView sets it back to true.
     */
    private val isLockRotation = AtomicBoolean(true)

    /**
     * Follows changes to the system auto-rotate setting while rotation is unlocked. The
     * main-looper handler makes onChange run on the UI thread, where requestedOrientation may be
     * set.
     */
    private val accelerometerRotationListener = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if(!isLockRotation.get()) {
                if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }


    /**
     * Applies the current lock state before the activity is shown. The observer registered here is
     * unregistered in onStop, so it only works while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        if(isLockRotation.get()) {
            // 强制竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
            true,
            accelerometerRotationListener
        )
        // Only the WebView on top is resumed: the main one when no popup is open, otherwise the
        // popup returned by blankWebView.last(). Because that set is a HashSet, with several
        // popups open this choice follows hash order.
        if (blankWebView.isEmpty()) {
            binding.webview.onResume()
        } else {
            blankWebView.last().onResume()
        }
        enterBackgroundTime = System.currentTimeMillis()
        // Both floating buttons go back to their default corners each time the activity becomes
        // visible.
        resetFloatingButtonPosition()
        resetFloatingButton2Position()
        // When the keyboard closes, the system bars are hidden again; onStop removes all keyboard
        // listeners.
        KeyboardUtils.addKeyboardToggleListener(this) { isVisible ->
            if (!isVisible) hideSystemUI()
        }
        sessionStart = System.currentTimeMillis()
    }

    /**
     * Mirrors onStart: stops rotation observing, pauses the top WebView, drops keyboard listeners
     * and stops the health monitor.
     */
    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(accelerometerRotationListener)
        if (blankWebView.isEmpty()) {
            binding.webview.onPause()
        } else {
            blankWebView.last().onPause()
        }
        KeyboardUtils.removeAllKeyboardToggleListeners()
        enterBackgroundTime = System.currentTimeMillis()
        portalHealthyMonitor.stop()
    }

    /**
     * Remembers the URL (which arms the deposit page reload in onResume) and opens it in another
     * app. Any failure, such as no app to handle it, is shown in an error dialog.
     */
    fun openExternalUrl(url: String) {
        Log.d(TAG, "openExternalUrl $url")
        mLoadingExternalUrl = url
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
            val topWebView = getTopWebView()
            // A popup whose originalUrl is empty served only to forward to the external URL, so it
            // is closed instead of being left blank.
            if (topWebView != null && topWebView != binding.webview && TextUtils.isEmpty(topWebView.originalUrl)) {
                popTopWebView()
            }
        } catch (e: Exception) {
            showError("", e.localizedMessage)
        }
    }

    /**
     * Removes and destroys the last WebView at index 1 or higher, so the child at index 0 is never
     * removed. Returns whether anything was removed.
     */
    fun popTopWebView(): Boolean {
        var popped = false
        if (binding.webviewHost.childCount > 1) {
            var i = binding.webviewHost.childCount - 1
            run {
                while (i >= 1) {
                    val view: View = binding.webviewHost.getChildAt(i)
                    if (view is WebView) {
                        blankWebView.remove(view)
                        destroyWebView(view)
                        binding.webviewHost.removeViewAt(i)
                        popped = true
                        break
                    }
                    i--
                }
            }
        }
        // The 200 ms delay lets the removal settle before checking whether only one child is left;
        // if so, the launcher icon comes back and the second button stays hidden. This runs even
        // when nothing was popped.
        lifecycleScope.launch {
            delay(200)
            if (binding.webviewHost.childCount <= 1) {
                binding.imgDrag.setImageResource(R.mipmap.ic_launcher_round)
                setupImgDrag2()
            }
        }
        // After a removal the next popup, or else the main WebView, is resumed, and the screen is
        // locked to sensor portrait.
        if (popped) {
            if (blankWebView.size > 0) {
                blankWebView.last().onResume()
            } else {
                binding.webview.onResume()
            }
            isLockRotation.set(true)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        return popped
    }

    fun resetConsoleMessageLogger() {
        mConsoleMessageLogger.setLength(0)
    }

    /**
     * Places the second button 56 + 620 dp above the bottom and 56 + 10 dp from the right edge. At
     * density 3 on a 1080x2340 screen: x = 1080 − 168 − 30 = 882 and y = 2340 − 168 − 1860 = 312.
     */
    private fun resetFloatingButton2Position() {
        val dm = resources.displayMetrics
        val width = dm.widthPixels
        val height = dm.heightPixels
        val density = resources.displayMetrics.density
        binding.imgDrag2.translationY = height - 56 * density - 620 * density
        binding.imgDrag2.translationX = width - 56 * density - 10 * density
    }

    /**
     * Same rule with 200 dp instead of 620 dp: at density 3 on 1080x2340, x = 882 and y = 2340 −
     * 168 − 600 = 1572.
     */
    private fun resetFloatingButtonPosition() {
        val dm = resources.displayMetrics
        val width = dm.widthPixels
        val height = dm.heightPixels
        val density = resources.displayMetrics.density
        binding.imgDrag.translationY = height - 56 * density - 200 * density
        binding.imgDrag.translationX = width - 56 * density - 10 * density
    }

    /**
     * The cookie is set for homeUrl, so it belongs to whatever domain is current at the time of
     * the call.
     */
    private fun setAgentCookie(agentID: String) {
        CookieManager.getInstance().setCookie(homeUrl, viewModel.getRegisterAgentCookie(agentID))
    }

    /**
     * Chooses which agent id's cookie to set for homeUrl. setHomeUrl calls it again so the cookie
     * follows each new domain.
     */
    private fun setAgentId() {
        val agentID = ""
        if (agentID.isNotEmpty()) {
            setUAgentCookie("")
        } else {
            if (uagentId.isNotEmpty()) setUAgentCookie(uagentId)
        }
    }

    /**
     * Updates homeUrl and AppRepo.domainUrl first, even when url is empty, then renews the agent
     * cookie. Only a non-empty url is loaded, with the optional switch_currency parameter, and
     * handed to the health monitor.
     */
    private fun setHomeUrl(url: String, currency: String? =null) {
        Log.d(TAG, "setHomeUrl $url")
        this.homeUrl = url
        AppRepo.domainUrl = url
        setAgentId()
        if (TextUtils.isEmpty(homeUrl)) {
            Log.e(TAG, "setHomeUrl: empty url")
            return
        }
        Log.d(TAG, "loadUrl $homeUrl")
        binding.webview.loadUrl(getHomeUrlWhenLoadHomePage(currency))
        portalHealthyMonitor.setUrl(homeUrl)
        portalHealthyMonitor.start()
    }

    /**
     * Setting null or "" stops onResume from reloading the deposit page.
     */
    fun setLoadingExternalUrl(mLoadingExternalUrl: String?) {
        this.mLoadingExternalUrl = mLoadingExternalUrl
    }

    /**
     * Written only by its initializer in the code shown; read by setAgentId and
     * showHomeConnectionPicker.
     */
    private var uagentId = ""
    private var adjustAdid = ""
    private fun setUAgentCookie(agentID: String) {
        CookieManager.getInstance().setCookie(homeUrl, viewModel.getRegisterUAgentCookie(agentID))
    }
    /**
     * The second floating button is always hidden here, both at startup and after the last popup
     * closes.
     */
    private fun setupImgDrag2() {
        binding.imgDrag2.visibility = View.GONE
    }

    /**
     * Uses the same tap rule as the main button (under 10 px on both axes) and loads the deposit
     * page under homeUrl; returning false keeps dragging possible.
     */
    private fun onImgDrag2Touch(
        touchDownTime: AtomicLong,
        imgDrag2: DraggableImageView,
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            touchDownTime.set(System.currentTimeMillis())
        } else if (motionEvent.action == MotionEvent.ACTION_UP) {
            if (Math.abs(imgDrag2.lastX - imgDrag2.beginX) < 10
                && Math.abs(
                    imgDrag2.lastY - imgDrag2.beginY
                ) < 10
            ) {
                binding.webview.loadUrl("$homeUrl/deposit")
            }
        }
        return false
    }

    /**
     * Settings shared by the main WebView and every popup. JavaScript may open windows, and
     * multiple windows are enabled, which is what routes window.open to onCreateWindow.
     */
    private fun setupWebViewSettings(webView: WebView) {
        val settings = webView.settings
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.allowContentAccess = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // The user agent is built from the Android release, the device model and the app version,
        // with the markers the portal can use to tell it is inside the app.
        userAgentString =
            "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Utils.getDeviceModel()}; wv) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.77 Mobile Safari/537.36 App/com.rc0prod.app AppVersion/${Utils.getVersion()} AppType/H5"
        settings.setUserAgentString(userAgentString)
        Log.d(TAG, "user-agent=$userAgentString")
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportMultipleWindows(isSupportMultipleWindows)
        settings.mediaPlaybackRequiresUserGesture = false
        // Compatibility mode lets an HTTPS page load some HTTP content, such as images, instead of
        // blocking all of it.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_AUTO
        }
    }

    private val isSupportMultipleWindows = true
    /**
     * Tracks open popups; the starting capacity of 3 is not a limit.
     */
    private val blankWebView = HashSet<WebView>(3)
    private val adjustHelper = AdjustHelper()
    private val jPushHelper = JPushHelper()
    /**
     * The dialog window is made non-focusable before show so that showing it does not bring the
     * hidden system bars back. The activity's visibility flags are then copied to the dialog, and
     * focus is restored so the dialog can take input. If the activity is finishing, the dialog is
     * not shown.
     */
    private fun showAlertDialog(dialog: AlertDialog) {
        val window = dialog.window!!
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        if (!isFinishing) {
            dialog.show()
        }
        window.decorView.systemUiVisibility = this.window.decorView.systemUiVisibility
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Closing the dialog hides the system bars again.
     */
    fun showError(title: CharSequence, message: CharSequence) {
        val dialog = AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", null).setOnDismissListener { hideSystemUI() }.create()
        showAlertDialog(dialog)
    }

    /**
     * The URL text is always updated; it is only made visible when mToggleUrl is true.
     */
    fun showLoading(url: String?) {
        binding.statusText.text = url
        if (mToggleUrl) {
            binding.statusText.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike openExternalUrl, this neither records the URL nor catches errors, so a URL no app can
     * handle throws to the caller.
     */
    fun simpleOpenExternalUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Empty when the JPush helper is not needed or returns no id.
     */
    private val jPushRegID: String
        get() {
            return if (!jPushHelper.isNeedJPush()) {
                ""
            } else jPushHelper.getJPushRegID(mContext!!) ?: ""
        }

    /**
     * Measures the dispatch domains once the activity is resumed. The current time is appended to
     * checkUrlPath, so each run asks for a different path. The callback runs on the main thread
     * with the results.
     */
    internal fun startLineProfiler(callBack: (List<AutoLineData>) -> Unit) {
        lifecycleScope.launchWhenResumed {
            val lines = landingViewModel.getAutoLinesInfo(AppRepo.dispatchDomainList, AppRepo.checkUrlPath + System.currentTimeMillis())
            callBack(lines)
        }
    }
    /**
     * Builds a picker dialog with a custom title; with showInfo the title also shows the agent id
     * and the push registration id.
     */
    internal fun showHomeConnectionPicker(dataList: List<AutoLineData>, showInfo: Boolean = false) {
        val registrationId = jPushRegID
        val title = TextView(mContext)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        title.setPadding(40, 30, 0, 0)
        title.layoutParams = layoutParams
        val agentID = ""
        val agentInfo = if (uagentId.isNotEmpty() && agentID.isEmpty()) uagentId else agentID

        title.text = getString(R.string.choose_connection) + (if (showInfo) "\nAgent: UlAgent:$agentInfo\nRegistrationId: $registrationId" else "")
        title.setTextColor(ContextCompat.getColor(title.context, R.color.black))
        title.textSize = 20f
        val layout = LinearLayout(mContext)
        layout.addView(title)
        val builder = AlertDialog.Builder(this)
        builder.setCustomTitle(layout)

        // Lines with speed −1 or lower are left out; the adapter and the click handler both use
        // this filtered list, so their indexes match.
        val showList = dataList.filter { it.speed > -1 }

        val adapter = AutoLineAdapter(this, showList, homeUrl)
        adapter.setShowLineInfo(showInfo)
        builder.setAdapter(adapter) { dialog, which ->
            val data = showList[which]
            // The chosen line becomes the new home and keeps the currency currently stored in
            // currencyAtom.
            setHomeUrl(data.url, currency = PostInterceptJSInterface.currencyAtom.get())
            dialog.dismiss()
        }
        builder.setOnDismissListener { hideSystemUI() }
        // Re-profiling measures the lines again; the dialog is handed to the callback.
        builder.setPositiveButton(getString(R.string.reprofile_connections)) { dialog, _ ->
            startLineProfiler(ConnectionPickerCallback(dialog, this))
        }
        builder.setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        showAlertDialog(dialog)
    }

    /**
     * Runs only for configuration changes the activity is declared to handle itself; otherwise the
     * activity is recreated instead. Both floating buttons are placed again for the new screen
     * size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation: Int = newConfig.orientation
        Log.d(TAG, "orientation=$orientation")
        val contentView: ViewGroup = findViewById(android.R.id.content)
        // Redraws the content view 2000 ms later, once the new layout has settled.
        contentView.getChildAt(0).postInvalidateDelayed(2000)
        resetFloatingButtonPosition()
        resetFloatingButton2Position()
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewClient!!.setBodyHeight()
        }
    }

    /**
     * Uses the luma weights 0.299, 0.587 and 0.114. White gives darkness 0, so it is light. Pure
     * red gives 1 − 0.299 = 0.701, so it is dark. Grey 128 gives 0.498, just under 0.5, so it
     * counts as light.
     */
    fun isColorDark(color: Int): Boolean {
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= 0.5
    }

    /**
     * A dark color clears LIGHT_STATUS_BAR so the status icons are drawn light; a light color sets
     * it so they are drawn dark. All other visibility flags are kept as they are.
     */
    fun setStatusBarColor(color: Int) {
        val currentDecorFlags = window?.decorView?.systemUiVisibility
        if (currentDecorFlags != null) {
            val newDecorFlags = if (isColorDark(color)) {
                // 如果颜色是深色，清除SYSTEM_UI_FLAG_LIGHT_STATUS_BAR标志
                currentDecorFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                // 如果颜色是浅色，设置SYSTEM_UI_FLAG_LIGHT_STATUS_BAR标志
                currentDecorFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            window?.decorView?.systemUiVisibility = newDecorFlags
        }
        window?.statusBarColor = color
    }
}
