// Stand-in for the maker's AtomicX hybrid bridge (its stores run in a cloud service, not rebuilt).
// Subscriptions are keyed by store, name and params; an event published through EventDispatcher
// reaches each subscription of that name as (its options JSON, the event's JSON).
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import io.trtc.tuikit.atomicxcore.impl.common.EventDispatcher
import org.json.JSONException
import org.json.JSONObject

class HybridBridge(val context: Context, private val onEvent: (optionsJson: String, eventData: String) -> Unit) {
	private val subscriptions = java.util.concurrent.ConcurrentHashMap<String, String>()

	init {
		EventDispatcher.addListener { eventName, data ->
			val event = JSONObject(data).toString()
			subscriptions.values.filter { JSONObject(it).optString("name") == eventName }.forEach { onEvent(it, event) }
		}
	}

	private fun key(options: JSONObject) =
		"${options.optString("store")}/${options.optString("name")}/${options.opt("params")}"

	fun addListener(optionsJson: String) {
		subscriptions[key(JSONObject(optionsJson))] = optionsJson
	}

	fun removeListener(optionsJson: String) {
		subscriptions.remove(key(JSONObject(optionsJson)))
	}

	/** Answers {"code":0,"message":"","request":<the request>}, or code -1 for text that is not JSON. */
	fun callAPI(requestJson: String, callback: (result: String) -> Unit) {
		val result = try {
			JSONObject().put("code", 0).put("message", "").put("request", JSONObject(requestJson))
		} catch (e: JSONException) {
			JSONObject().put("code", -1).put("message", "invalid request: ${e.message}")
		}
		callback(result.toString())
	}
}
