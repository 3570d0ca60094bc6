// Stand-in for the maker's call engine (a cloud service and camera pipeline, not rebuilt): one
// instance per process that keeps what it is set to.
package com.tencent.cloud.tuikit.engine.call

import android.content.Context
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

class TUICallEngine private constructor() {
	val experimentalCalls = mutableListOf<String>()
	var blurLevel = 0
		private set
	var multiDeviceEnabled = false
		private set

	fun callExperimentalAPI(jsonStr: String) {
		experimentalCalls.add(jsonStr)
	}

	/** Levels 0 (off) to 3; another level is refused. */
	fun setBlurBackground(level: Int, callback: TUICommonDefine.Callback?) {
		if (level !in 0..3) {
			callback?.onError(-1001, "invalid blur level: $level")
			return
		}
		blurLevel = level
		callback?.onSuccess()
	}

	fun enableMultiDeviceAbility(enable: Boolean, callback: TUICommonDefine.Callback?) {
		multiDeviceEnabled = enable
		callback?.onSuccess()
	}

	companion object {
		private var instance: TUICallEngine? = null

		@JvmStatic
		@Synchronized
		fun createInstance(context: Context): TUICallEngine = instance ?: TUICallEngine().also { instance = it }
	}
}
