/*
 * One DNS question entry: the queried name and its record type number.
 */
package com.ae.portal.datamodel

data class Question (
    val name: String,
    val type: Int
)
