/*
 * Mutable holder for a content length and a checksum, both settable after construction.
 */
package com.ae.portal.datamodel

data class SnapShotTaskData(var contentLength: Int = 0, var checkSum: String = "")
