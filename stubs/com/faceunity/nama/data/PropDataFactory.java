// Stand-in for the FaceUnity integration module's props (stickers).
package com.faceunity.nama.data;

import com.faceunity.nama.entity.EffectBean;

import java.util.Arrays;
import java.util.List;

public class PropDataFactory {
    private final List<EffectBean> propBeans = Arrays.asList(
            new EffectBean("none", 1.0), new EffectBean("glasses", 1.0), new EffectBean("hat", 1.0));
    private int currentPropIndex;
    private EffectBean selectedProp;

    public PropDataFactory(int currentPropIndex) {
        this.currentPropIndex = currentPropIndex;
    }

    public List<EffectBean> getPropBeans() {
        return propBeans;
    }

    public int getCurrentPropIndex() {
        return currentPropIndex;
    }

    public void setCurrentPropIndex(int currentPropIndex) {
        this.currentPropIndex = currentPropIndex;
    }

    public void onItemSelected(EffectBean bean) {
        selectedProp = bean;
    }
}
