/*
 * Connects pages to the room engine in two directions. invoke wraps an API name and its JSON
 * params into one request for ExperimentalApiInvoker. Every event from EventDispatcher is turned
 * into JSON text and sent to each registered Observer. The dispatcher listener is added once, when
 * the object is first used.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.impl.common.EventDispatcher
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Calls engine APIs by name and passes the engine layer's events to its observers.
 */
object EngineBridge {
	const val ERROR_INVALID_PARAMS = -1001

	interface Observer {
		fun onEventReceived(eventName: String, data: String)
	}

	/**
	 * Iteration works on a snapshot, so observers can be added or removed while an event is being
	 * delivered. addIfAbsent makes a repeated add do nothing.
	 */
	private val observers = CopyOnWriteArrayList<Observer>()

	init {
		EventDispatcher.addListener { eventName, data ->
			val json = JSONObject(data).toString()
			observers.forEach { it.onEventReceived(eventName, json) }
		}
	}

	fun addObserver(observer: Observer) {
		observers.addIfAbsent(observer)
	}

	fun removeObserver(observer: Observer) {
		observers.remove(observer)
	}

	/**
	 * Sends {"api": api, "params": params} and answers (0, "", reply); params that are not a JSON
	 * object answer ERROR_INVALID_PARAMS without a call.
	 */
	fun invoke(api: String, params: String, callback: (code: Int, message: String, data: String) -> Unit) {
		// JSONObject(params) throws for text that is not an object, such as "not json", so the
		// caller gets ERROR_INVALID_PARAMS.
		val request = try {
			JSONObject().put("api", api).put("params", JSONObject(params))
		} catch (e: JSONException) {
			callback(ERROR_INVALID_PARAMS, "invalid params: ${e.message}", "")
			return
		}
		ExperimentalApiInvoker.callExperimentalAPI(request.toString(), object : TUIRoomDefine.ExperimentalAPIResponseCallback {
			override fun onResponse(jsonData: String?) {
				// The response callback has no error path, so the code is always 0, and a null
				// reply becomes empty text.
				callback(0, "", jsonData ?: "")
			}
		})
	}
}
