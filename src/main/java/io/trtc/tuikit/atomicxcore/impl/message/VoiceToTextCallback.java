/*
 * Adapts the IM SDK's string callback for voice-to-text to a CompletionHandler. A non-empty result
 * is broadcast as an onVoiceConvertedToText event with the message ID, language and text, and then
 * success is reported. Empty results and SDK errors become failures.
 */
package io.trtc.tuikit.atomicxcore.impl.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;
import io.trtc.tuikit.atomicxcore.impl.common.EventDispatcher;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class VoiceToTextCallback implements V2TIMValueCallback<String> {
    public final CompletionHandler completionHandler;
    public final String messageId;
    public final String language;

    public VoiceToTextCallback(CompletionHandler completionHandler, String messageId, String language) {
        this.completionHandler = completionHandler;
        this.messageId = messageId;
        this.language = language;
    }

    @Override
    public void onSuccess(String text) {
        // Null or empty text fails with code 6017, and no event is dispatched for it.
        if (text == null || text.length() == 0) {
            if (completionHandler != null) {
                completionHandler.onFailure(6017, "Conversion result is null");
            }
            return;
        }
        // The event is sent before onSuccess, so listeners get the text first.
        EventDispatcher.dispatchEvent("onVoiceConvertedToText", MapsKt.mapOf(
                TuplesKt.to("messageID", messageId),
                TuplesKt.to("language", language),
                TuplesKt.to("asrText", text)
        ));
        if (completionHandler != null) {
            completionHandler.onSuccess();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (completionHandler != null) {
            // A null message is passed on as an empty string.
            completionHandler.onFailure(code, message != null ? message : "");
        }
    }
}
