/*
 * Key-value store contract with generic typed get and put, single-key removal and full clearing.
 */
package com.teltalia.whitelabel.cache

interface Cache {

    fun <TValue> get(key: String): TValue?

    fun remove(key: String)

    fun <TValue> put(key: String, value: TValue)

    fun clear()
}
