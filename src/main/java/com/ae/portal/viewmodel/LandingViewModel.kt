/*
 * All network work runs on the IO dispatcher through one OkHttpClient owned by the view model.
 * loadConfig fills AppRepo, AppConfig and checkSumNew from the config host. The landing screen
 * then calls getAutoLinesInfo with the domains that loadConfig stored.
 */
package com.ae.portal.viewmodel

import androidx.lifecycle.ViewModel
import com.ae.portal.AeApplication
import com.ae.portal.AppConfig
import com.ae.portal.ConnectionProfiler
import com.ae.portal.datamodel.AutoLineData
import com.ae.portal.datamodel.FunctionMenuData
import com.ae.portal.repo.AppRepo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class LandingViewModel : ViewModel() {
    private val client = OkHttpClient()

    /**
     * The call is synchronous, and use closes the response after its body is read.
     */
    private fun get(url: String): Pair<Int, String> =
        client.newCall(Request.Builder().url(url).build()).execute().use { it.code to it.body!!.string() }

    /**
     * Loads config.json and checksum from the config host into AppRepo, AppConfig and the
     * application's checkSumNew. False when the config host gives no config.
     */
    suspend fun loadConfig(): Boolean = withContext(Dispatchers.IO) {
        // The base URL must end in "/", because the file name is appended directly: ".../rc0prod/"
        // gives ".../rc0prod/config.json".
        val baseUrl = AeApplication.instance().configUrlProvider.baseUrl
        val config: JsonObject = try {
            val (code, body) = get("${baseUrl}config.json")
            if (code != 200) return@withContext false
            // A body that is not a JSON object throws, and the catch below turns that into false.
            JsonParser.parseString(body).asJsonObject
        } catch (e: Exception) {
            return@withContext false
        }
        AppConfig.getInstance().setConfig(config)
        // Cleared before refilling, so repeated loads do not pile up duplicate domains.
        AppRepo.dispatchDomainList.clear()
        config.getAsJsonArray("dispatchDomainList")?.forEach { AppRepo.dispatchDomainList.add(it.asString) }
        // Keys that are missing fall back to "" or false.
        AppRepo.checkUrlPath = config.get("checkUrlPath")?.asString ?: ""
        AppRepo.isShowInfo = config.get("isShowInfo")?.asBoolean ?: false
        AppRepo.useECResource = config.get("useECResource")?.asBoolean ?: false
        AppRepo.functionMenuList = config.getAsJsonArray("functionMenuList")?.map {
            val item = it.asJsonObject
            // Each menu item needs a type, while url may be missing and is then null.
            FunctionMenuData(item.get("type").asString, item.get("url")?.asString)
        } ?: emptyList()
        try {
            // The body is stored whatever the status code; only an exception gives "".
            AeApplication.instance().checkSumNew = get("${baseUrl}checksum").second
        } catch (e: Exception) {
            AeApplication.instance().checkSumNew = ""
        }
        true
    }

    /**
     * Times each domain + path; one entry per domain in list order, speed in ms or -1.
     */
    suspend fun getAutoLinesInfo(domains: List<String>, path: String): List<AutoLineData> =
        withContext(Dispatchers.IO) {
            val profiler = ConnectionProfiler(domains)
            profiler.profile(path)
            // Only domains that answered appear in this map.
            val seconds = profiler.sortResultMap.associate { it.key to it.value }
            // Example: domains A and B, where A fails and B answers in 0.2509 s, give (A, "1", -1)
            // and (B, "2", 250), because the milliseconds are truncated.
            profiler.urls.mapIndexed { index, url ->
                AutoLineData(url, (index + 1).toString(), seconds[url]?.let { (it * 1000).toInt() } ?: -1)
            }
        }
}
