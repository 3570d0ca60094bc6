// Stand-in for the UTS host runtime's JSON and console: real JSON through org.json.
package io.dcloud.uts

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
	/** Null when the text is not JSON or not of type T. */
	inline fun <reified T> parse(text: String): T? = parseValue(text) as? T

	/**
	 * Android's JSONTokener is lenient and reads only the first value, so text with single quotes
	 * or trailing content parses here, where JSON.parse in JavaScript throws.
	 */
	fun parseValue(text: String): Any? = try {
		fromJson(JSONTokener(text).nextValue())
	} catch (e: org.json.JSONException) {
		null
	}

	fun stringify(value: Any?): String = when (val json = toJson(value)) {
		is JSONObject, is JSONArray -> json.toString()
		else -> JSONArray().put(json ?: JSONObject.NULL).toString().let { it.substring(1, it.length - 1) }
	}

	private fun fromJson(value: Any?): Any? = when (value) {
		is JSONObject -> UTSJSONObject(value.keys().asSequence().associateWith { fromJson(value.get(it)) })
		is JSONArray -> UTSArray((0 until value.length()).map { fromJson(value.get(it)) })
		JSONObject.NULL -> null
		else -> value
	}

	private fun toJson(value: Any?): Any? = when (value) {
		null, is String, is Number, is Boolean -> value
		is UTSJSONObject -> toJson(value.toMap())
		is kotlin.collections.Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), toJson(v)) } }
		is Iterable<*> -> JSONArray().apply { value.forEach { put(toJson(it) ?: JSONObject.NULL) } }
		is Array<*> -> toJson(value.asList())
		is UTSObject -> JSONObject().apply {
			var type: Class<*>? = value.javaClass
			while (type != null && type != UTSObject::class.java) {
				type.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.isSynthetic }
					.forEach { it.isAccessible = true; put(it.name, toJson(it.get(value))) }
				type = type.superclass
			}
		}
		else -> value.toString()
	}
}

object console {
	fun log(vararg args: Any?) {
		Log.i("console", args.joinToString(" "))
	}

	fun error(vararg args: Any?) {
		Log.e("console", args.joinToString(" "))
	}
}
