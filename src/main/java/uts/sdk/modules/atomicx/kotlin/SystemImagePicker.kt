/*
 * Picks one image with the system picker. pickSingleImage stores the two callbacks, and
 * onActivityResult must then be called with the result. The shared helpers newCacheFile and copy
 * create and fill the cache copy; AlbumPickerManager uses them too. Each pick is answered at most
 * once because the callbacks are cleared before either one runs.
 */
package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Picks one image with the system picker and hands on a copy of it in the app's cache.
 */
object SystemImagePicker {
	/**
	 * Differs from AlbumPickerManager.REQUEST_CODE so the two pickers can share one result stream.
	 */
	const val REQUEST_CODE = 0x5301

	/**
	 * The pending pick's callbacks. A newer pick replaces them.
	 */
	private var onSuccess: ((String) -> Unit)? = null
	private var onCancel: (() -> Unit)? = null

	fun pickSingleImage(activity: Activity, onSuccess: (tempFilePath: String) -> Unit, onCancel: () -> Unit) {
		this.onSuccess = onSuccess
		this.onCancel = onCancel
		activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
			.addCategory(Intent.CATEGORY_OPENABLE), REQUEST_CODE)
	}

	/**
	 * Takes only REQUEST_CODE: an OK result's image goes to onSuccess as a cached copy; anything
	 * else, or an image that can't be read, calls onCancel.
	 */
	fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
		// Other codes return before the callbacks are cleared, so the pending pick still waits for
		// its own result.
		if (requestCode != REQUEST_CODE) {
			return
		}
		// The callbacks are taken and cleared first, so a repeated result finds null and calls
		// nothing.
		val success = onSuccess
		val cancel = onCancel
		onSuccess = null
		onCancel = null
		val uri = data?.data
		val file = if (resultCode == Activity.RESULT_OK && uri != null) {
			// Any exception while creating or copying the file gives null, which is answered with
			// onCancel.
			runCatching { newCacheFile(activity, uri).also { copy(activity, uri, it) } }.getOrNull()
		} else {
			null
		}
		if (file != null) success?.invoke(file.absolutePath) else cancel?.invoke()
	}

	/** A new file in the app's cache for the content at uri, named by its type. */
	fun newCacheFile(context: Context, uri: Uri): File {
		// An unknown type gives no extension and falls back to .tmp. image/png, for example, gives
		// picked_ plus random digits plus .png.
		val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
		return File.createTempFile("picked_", ".${extension ?: "tmp"}", context.cacheDir)
	}

	fun copy(context: Context, uri: Uri, file: File) {
		// use closes both streams, even when the copy throws.
		context.contentResolver.openInputStream(uri)!!.use { input ->
			file.outputStream().use { input.copyTo(it) }
		}
	}
}
