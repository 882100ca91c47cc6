/*
 * Exposes one flag, computed once from two string literals.
 */
package com.teltalia.whitelabel

class BuildGate {
  companion object {
    private val allowed = "YOUR_APP_ID".isNotBlank() || "us".isNotBlank()
    val isAllowed: Boolean get() = allowed
  }
}
