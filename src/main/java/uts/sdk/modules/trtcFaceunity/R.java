package uts.sdk.modules.trtcFaceunity;

public final class R {
    private R() {
    }
}
