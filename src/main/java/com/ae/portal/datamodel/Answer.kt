/*
 * One DNS answer record: queried name, record type number, TTL and data.
 */
package com.ae.portal.datamodel

data class Answer (
    val TTL: Int,
    val data: String,
    val name: String,
    val type: Int
)
