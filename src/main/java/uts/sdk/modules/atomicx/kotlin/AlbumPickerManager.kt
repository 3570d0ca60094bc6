/*
 * Lets a page pick images or videos with the system content picker and copies each pick into the
 * app's cache. show stores the page's callbacks as the one pending Request and starts the picker.
 * The result arrives through the UTSAndroid activity-result hook, which is registered when shared
 * is first read. onActivityResult then takes the pending request, keeps at most maxCount picks,
 * and reports the cache paths, then progress after each copy, then completion. A later show
 * replaces a pending request, so only the newest callbacks are answered.
 */
package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Intent
import io.dcloud.uts.UTSAndroid
import org.json.JSONArray
import org.json.JSONObject

/**
 * Picks images and videos with the system picker and copies them into the app's cache.
 *
 * Of configJSON the system picker honours "maxCount" (1 picks a single item; extra picks are
 * dropped) and "mediaType" ("image" or "video"; anything else offers both). themeJSON is the
 * app's own picker theme, which the system picker does not take.
 */
class AlbumPickerManager private constructor() {
	/**
	 * One pick's callbacks and limit, held from show until its result is handled.
	 */
	private class Request(
		val sessionId: String,
		val maxCount: Int,
		val onPickConfirm: (String) -> Unit,
		val onMediaProcessing: (String) -> Unit,
		val onMediaProcessed: () -> Unit,
		val onCancel: () -> Unit,
	)

	/**
	 * Null when no pick is pending. show sets it, and it is cleared as soon as a result is taken.
	 */
	private var request: Request? = null

	init {
		UTSAndroid.onAppActivityResult { requestCode, resultCode, data ->
			if (requestCode == REQUEST_CODE) {
				UTSAndroid.getUniActivity()?.let { onActivityResult(it, resultCode, data) }
			}
		}
	}

	fun show(
		configJSON: String,
		themeJSON: String,
		sessionId: String,
		activity: Activity,
		onPickConfirm: (jsonStr: String) -> Unit,
		onMediaProcessing: (jsonStr: String) -> Unit,
		onMediaProcessed: () -> Unit,
		onCancel: () -> Unit,
	) {
		// Config that does not parse becomes an empty object, so the pick has no limit and offers
		// both media types.
		val config = runCatching { JSONObject(configJSON) }.getOrElse { JSONObject() }
		val maxCount = config.optInt("maxCount", Int.MAX_VALUE)
		val mimeTypes = when (config.optString("mediaType")) {
			"image" -> arrayOf("image/*")
			"video" -> arrayOf("video/*")
			else -> arrayOf("image/*", "video/*")
		}
		request = Request(sessionId, maxCount, onPickConfirm, onMediaProcessing, onMediaProcessed, onCancel)
		val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
			.addCategory(Intent.CATEGORY_OPENABLE)
			.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
			.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount != 1)
		activity.startActivityForResult(intent, REQUEST_CODE)
	}

	/**
	 * onPickConfirm gets [{"path", "mediaType"}] of the copies, onMediaProcessing
	 * {"sessionId", "current", "total", "progress"} after each copy, then onMediaProcessed. A
	 * cancelled pick, or one with no items, calls onCancel.
	 */
	private fun onActivityResult(activity: Activity, resultCode: Int, data: Intent?) {
		val request = request ?: return
		// Cleared before any callback runs, so a repeated result for the same pick returns at the
		// line above.
		this.request = null
		val clipData = data?.clipData
		// Several picks arrive in clipData and one pick arrives in data. take keeps the first
		// maxCount: three picks with maxCount 2 keep the first two, and maxCount 0 keeps none,
		// which leads to onCancel.
		val uris = if (clipData != null) {
			(0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
		} else {
			listOfNotNull(data?.data)
		}.take(request.maxCount)
		if (resultCode != Activity.RESULT_OK || uris.isEmpty()) {
			request.onCancel()
			return
		}
		// The cache files are created empty here and handed to onPickConfirm before any bytes are
		// copied. The loop below fills each one in order.
		val files = uris.map { SystemImagePicker.newCacheFile(activity, it) }
		request.onPickConfirm(JSONArray(files.zip(uris).map { (file, uri) ->
			val mediaType = if (activity.contentResolver.getType(uri)?.startsWith("video/") == true) "video" else "image"
			JSONObject().put("path", file.absolutePath).put("mediaType", mediaType)
		}).toString())
		// progress is (index + 1) / size, so two files report 0.5 and then 1.0.
		files.zip(uris).forEachIndexed { index, (file, uri) ->
			SystemImagePicker.copy(activity, uri, file)
			request.onMediaProcessing(JSONObject().put("sessionId", request.sessionId).put("current", index + 1)
				.put("total", files.size).put("progress", (index + 1).toDouble() / files.size).toString())
		}
		request.onMediaProcessed()
	}

	companion object {
		/**
		 * Differs from SystemImagePicker.REQUEST_CODE because both pickers read the same
		 * activity-result stream.
		 */
		const val REQUEST_CODE = 0x5302

		/**
		 * The first read creates the instance, and its init registers the activity-result hook
		 * once.
		 */
		val shared by lazy { AlbumPickerManager() }
	}
}
