/*
 * Keeps values in a plain HashMap and counts every lookup and every non-null hit on each get. The
 * stored value is cast to the caller's type unchecked, so a wrong type only fails where the caller
 * uses it.
 */
package com.teltalia.whitelabel.cache

class MemoryCache : Cache {

    private var hits: Long = 0
    private var lookups: Long = 0
    private val store = HashMap<String, Any>()

    override fun <TValue> get(key: String): TValue? {
        val value = store[key]
        if (value != null) {
            hits++
        }
        lookups++
        @Suppress("UNCHECKED_CAST")
        return value as TValue?
    }

    override fun remove(key: String) {
        store.remove(key)
    }

    override fun <TValue> put(key: String, value: TValue) {
        // A null value fails this cast to Any, so null cannot be stored.
        store[key] = value as Any
    }

    override fun clear() {
        store.clear()
    }
}
