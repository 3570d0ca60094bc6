// Stand-in for the FaceUnity integration module's data factory (the module is not served): the
// beauty, prop, makeup and body settings that the panel and the page set and read back.
package com.faceunity.nama.data;

import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.core.faceunity.FaceBeauty;

public class FaceUnityDataFactory {
    public final FaceBeautyDataFactory mFaceBeautyAndFilterDataFactory = new FaceBeautyDataFactory();
    public final PropDataFactory mPropDataFactory;
    public final MakeupDataFactory mMakeupDataFactory = new MakeupDataFactory();
    public final BodyBeautyDataFactory mBodyBeautyDataFactory = new BodyBeautyDataFactory();

    public FaceUnityDataFactory(int propIndex) {
        mPropDataFactory = new PropDataFactory(propIndex);
    }

    /** Loads the face beauty model into the renderer, once. */
    public void bindCurrentRenderer() {
        FURenderKit kit = FURenderKit.getInstance();
        if (kit.getFaceBeauty() == null) {
            kit.setFaceBeauty(new FaceBeauty());
        }
    }
}
