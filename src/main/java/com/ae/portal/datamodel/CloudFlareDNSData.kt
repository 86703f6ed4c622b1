/*
 * Mirrors a DNS JSON reply: AD, CD, RA, RD, TC flags, Status, questions and answers.
 */
package com.ae.portal.datamodel

data class CloudFlareDNSData (
  val AD: Boolean,
  val Answer: List<Answer>,
  val CD: Boolean,
  val Question: List<Question>,
  val RA: Boolean,
  val RD: Boolean,
  val Status: Int,
  val TC: Boolean
)
