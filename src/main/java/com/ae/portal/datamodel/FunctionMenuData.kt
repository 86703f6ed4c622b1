package com.ae.portal.datamodel

/**
 * One entry of the floating menu: its type (home, cache, openbrowser, chooseline, logs) and an
 * optional URL.
 */
data class FunctionMenuData(val type: String, val url: String? = null)
