// Stand-in for the maker's room engine definitions.
package com.tencent.cloud.tuikit.engine.room

class TUIRoomDefine {
	interface ExperimentalAPIResponseCallback {
		fun onResponse(jsonData: String?)
	}
}
