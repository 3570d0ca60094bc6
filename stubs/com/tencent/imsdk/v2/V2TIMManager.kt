// Stand-in for the maker's IM SDK (a cloud service, not rebuilt): it keeps each experimental API
// call as (api, param) and answers with the param.
package com.tencent.imsdk.v2

class V2TIMManager private constructor() {
	val experimentalCalls = mutableListOf<Pair<String, Any?>>()

	fun callExperimentalAPI(api: String, param: Any?, callback: V2TIMValueCallback<Any?>?) {
		experimentalCalls.add(api to param)
		callback?.onSuccess(param)
	}

	companion object {
		private val instance = V2TIMManager()

		@JvmStatic
		fun getInstance(): V2TIMManager = instance
	}
}
