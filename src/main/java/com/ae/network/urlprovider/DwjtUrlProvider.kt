/*
 * Sets the app-scoped dwjt base URL by adding the production URL chosen from customList to the
 * inherited urlList. baseUrl is its first entry, with no path. customList must stay declared above
 * dwjtProds, because initializers run in textual order.
 */
package com.ae.network.urlprovider

import com.ae.common.dependencyinjection.app.AppScope
import javax.inject.Inject

@AppScope
class DwjtUrlProvider @Inject constructor() : BaseUrlProvider() {

  private val customList: List<String> =
    listOf("ta9", "u15", "u13", "u11", "vd5", "v02", "h03", "u21", "u20", "vh5", "vd8", "p12",
      "p21", "u17", "vi3", "u18", "u23", "tc6", "v65", "u26", "v33", "ve9", "va7", "d06", "ve3",
      "v91")

  private val dwjtProds = if (customList.contains("rc0")) {
    listOf("https://dwjt.alpha.example/")
  } else {
    listOf("https://dwjt.beta.example/")
  }

  private val dwjtUat = "https://app-dwjt.staging.example/"
  private val dwjtStg = "https://app-dwjt.staging.example/"

  init {
    urlList.addAll(dwjtProds)

    baseUrl = urlList.first()
  }
}
