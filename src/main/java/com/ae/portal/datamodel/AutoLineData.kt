package com.ae.portal.datamodel

import java.io.Serializable

/**
 * Serializable so it can pass between components; speed -1 means not yet measured.
 */
data class AutoLineData(val url: String = "", var displayName : String = "", var speed: Int = -1) : Serializable

/**
 * The fastest line that answered, or null when none did.
 */
fun List<AutoLineData>.fastest(): AutoLineData? = filter { it.speed > -1 }.minByOrNull { it.speed }
