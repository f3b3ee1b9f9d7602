/*
 * Both lookups scan the pair list for the first match, so duplicates resolve to the earliest pair
 * and a miss throws NoSuchElementException.
 */
package utils

/** A map read both ways: value by key, key by value. */
class BiMap<K, V>(private val pairs: List<Pair<K, V>>) {
    operator fun get(key: K): V = pairs.first { it.first == key }.second

    fun keyOf(value: V): K = pairs.first { it.second == value }.first
}

fun <K, V> biMapOf(vararg pairs: Pair<K, V>): BiMap<K, V> = BiMap(pairs.toList())
