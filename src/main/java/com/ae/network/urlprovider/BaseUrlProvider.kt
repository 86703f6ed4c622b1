package com.ae.network.urlprovider

/**
 * The hosts a provider may use, and the base URL that requests are built on.
 */
abstract class BaseUrlProvider {
  val urlList: MutableList<String> = mutableListOf()

  var baseUrl: String = ""
}
