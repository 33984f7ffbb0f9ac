/*
 * Holds one row of the routines table, with nullable text columns and Long flags.
 */
package com.lornetor.habitify.db

data class Routines(
  val id: String,
  val name: String?,
  val type: String?,
  val habitIds: String?,
  val lastUpdated: Long,
  val isDeleted: Long,
)
