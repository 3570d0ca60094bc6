// Stand-in for the FaceUnity integration module's body shaping settings.
package com.faceunity.nama.data;

import com.faceunity.nama.entity.EffectBean;

import java.util.Arrays;
import java.util.List;

public class BodyBeautyDataFactory {
    private final List<EffectBean> bodyBeautyParam = Arrays.asList(
            new EffectBean("body_slim", 0.0), new EffectBean("leg_long", 0.0), new EffectBean("waist_slim", 0.0));

    public List<EffectBean> getBodyBeautyParam() {
        return bodyBeautyParam;
    }

    /** 0 for an unknown key. */
    public double getParamIntensity(String key) {
        EffectBean bean = EffectBean.find(bodyBeautyParam, key);
        return bean == null ? 0.0 : bean.getIntensity();
    }

    /** An unknown key is ignored. */
    public void updateParamIntensity(String key, double value) {
        EffectBean bean = EffectBean.find(bodyBeautyParam, key);
        if (bean != null) {
            bean.setIntensity(value);
        }
    }
}
