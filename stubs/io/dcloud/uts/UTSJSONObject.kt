// Stand-in for the UTS host runtime's UTSJSONObject: a JS object literal, keys in insertion order.
package io.dcloud.uts

open class UTSJSONObject() {
	private val values = LinkedHashMap<String, Any?>()

	constructor(map: kotlin.collections.Map<*, *>) : this() {
		map.forEach { (key, value) -> values[key.toString()] = value }
	}

	operator fun get(key: String): Any? = values[key]

	operator fun set(key: String, value: Any?) {
		values[key] = value
	}

	fun getString(key: String): String? = values[key] as? String

	fun getNumber(key: String): Number? = values[key] as? Number

	fun getJSON(key: String): UTSJSONObject? = when (val value = values[key]) {
		is UTSJSONObject -> value
		is kotlin.collections.Map<*, *> -> UTSJSONObject(value)
		else -> null
	}

	fun getArray(key: String): UTSArray<Any?>? = when (val value = values[key]) {
		is UTSArray<*> -> @Suppress("UNCHECKED_CAST") (value as UTSArray<Any?>)
		is Iterable<*> -> UTSArray(value.toList())
		else -> null
	}

	fun toMap(): kotlin.collections.Map<String, Any?> = LinkedHashMap(values)
}

/** A JS array. */
class UTSArray<E>(items: Collection<E> = emptyList()) : ArrayList<E>(items) {
	val length: Number get() = size
}

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray(items.asList())

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(pairs.toMap())
