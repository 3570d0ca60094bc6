// Stand-in for the maker's room engine (a cloud service, not rebuilt): it keeps each experimental
// API request and answers {"code":0,"message":"","api":..,"data":<params>}, or code -1 for a
// request that is not JSON.
package com.tencent.cloud.tuikit.engine.room

import org.json.JSONException
import org.json.JSONObject

class TUIRoomEngine private constructor() {
	val experimentalCalls = mutableListOf<String>()

	fun callExperimentalAPI(jsonStr: String, callback: TUIRoomDefine.ExperimentalAPIResponseCallback?) {
		experimentalCalls.add(jsonStr)
		val reply = try {
			val request = JSONObject(jsonStr)
			JSONObject().put("code", 0).put("message", "").put("api", request.optString("api"))
				.put("data", request.opt("params"))
		} catch (e: JSONException) {
			JSONObject().put("code", -1).put("message", "invalid json: ${e.message}")
		}
		callback?.onResponse(reply.toString())
	}

	companion object {
		private val instance = TUIRoomEngine()

		@JvmStatic
		fun sharedInstance(): TUIRoomEngine = instance
	}
}
