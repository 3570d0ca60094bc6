// Stand-in for the UTS host runtime's Map: a JS Map, built from [key, value] entries and kept in
// insertion order.
package io.dcloud.uts

class Map<K, V>(entries: UTSArray<*>? = null) {
	private val entries = LinkedHashMap<K, V>()

	init {
		entries?.forEach {
			val entry = it as List<*>
			@Suppress("UNCHECKED_CAST")
			this.entries[entry[0] as K] = entry[1] as V
		}
	}

	val size: Int get() = entries.size

	operator fun get(key: K): V? = entries[key]

	fun set(key: K, value: V): Map<K, V> {
		entries[key] = value
		return this
	}

	fun delete(key: K): Boolean = entries.containsKey(key).also { entries.remove(key) }

	/**
	 * A snapshot: entries added mid-loop are skipped, unlike JavaScript's Map.
	 */
	fun forEach(callback: (value: V, key: K) -> Unit) {
		entries.toList().forEach { (key, value) -> callback(value, key) }
	}
}
