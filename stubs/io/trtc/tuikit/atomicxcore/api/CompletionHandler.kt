// Stand-in for the maker's AtomicX core completion handler.
package io.trtc.tuikit.atomicxcore.api

interface CompletionHandler {
	fun onSuccess()

	fun onFailure(code: Int, desc: String)
}
