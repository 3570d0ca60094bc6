/*
 * Passes a JSON request string unchanged to the shared room engine instance, whose callback
 * receives the reply. EngineBridge.invoke calls it.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

/**
 * Hands an experimental API request, as JSON, to the room engine.
 */
object ExperimentalApiInvoker {
	fun callExperimentalAPI(jsonData: String, callback: TUIRoomDefine.ExperimentalAPIResponseCallback) {
		TUIRoomEngine.sharedInstance().callExperimentalAPI(jsonData, callback)
	}
}
