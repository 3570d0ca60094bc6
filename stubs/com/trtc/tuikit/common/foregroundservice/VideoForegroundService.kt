// Stand-in for the maker's video foreground service (a device service, not rebuilt): it keeps
// whether it runs.
package com.trtc.tuikit.common.foregroundservice

import android.content.Context

object VideoForegroundService {
	var running = false
		private set

	@JvmStatic
	fun start(context: Context, title: String, description: String, icon: Int) {
		running = true
	}

	@JvmStatic
	fun stop(context: Context) {
		running = false
	}
}
