// Stand-in for the maker's engine common definitions.
package com.tencent.cloud.tuikit.engine.common

class TUICommonDefine {
	interface Callback {
		fun onSuccess()

		fun onError(code: Int, message: String)
	}
}
