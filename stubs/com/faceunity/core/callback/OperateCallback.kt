// Stand-in for the FaceUnity renderer's operation callback (the renderer is not served).
package com.faceunity.core.callback

interface OperateCallback {
	fun onSuccess(code: Int, msg: String)

	fun onFail(errCode: Int, errMsg: String)
}
