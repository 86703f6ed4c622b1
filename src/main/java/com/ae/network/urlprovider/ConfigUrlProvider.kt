/*
 * Builds the app-scoped config base URL: init adds the production URL chosen from customList to
 * the inherited urlList and appends rc0prod/.
 */
package com.ae.network.urlprovider

import com.ae.common.dependencyinjection.app.AppScope
import java.net.URL
import javax.inject.Inject

@AppScope
class ConfigUrlProvider @Inject constructor() : BaseUrlProvider() {

  private val customList: List<String> =
    listOf("ta9", "u15", "u13", "u11", "vd5", "v02", "h03", "u21", "u20", "vh5", "vd8", "p12",
      "p21", "u17", "vi3", "u18", "u23", "tc6", "v65", "u26", "v33", "ve9", "va7", "d06", "ve3",
      "v91")

  private val confProds = if (customList.contains("rc0")) {
    listOf("https://app-download.alpha.example/")
  } else {
    listOf("https://app-download.beta.example/")
  }

  private val configUat = "https://app-download.staging.example/"

  init {
    urlList.addAll(confProds)

    baseUrl = "${urlList.first()}rc0prod/"
  }

  /**
   * Refills urlList, moves the entry at index to the end and puts its host into baseUrl, keeping
   * the rc0prod/ path. An index not below the current size does nothing.
   */
  fun setAndPutLast(index: Int) {
    if (index < urlList.size) {
      urlList.clear()
      urlList.addAll(confProds)
      urlList.add(urlList.removeAt(index))
      baseUrl = baseUrl.replace(URL(baseUrl).host, URL(urlList.last()).host)
    }
  }
}
