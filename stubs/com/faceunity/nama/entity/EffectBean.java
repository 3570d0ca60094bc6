// Stand-in for the FaceUnity integration module's effect beans: one effect and its intensity.
package com.faceunity.nama.entity;

import java.util.List;

public class EffectBean {
    private final String key;
    private double intensity;

    public EffectBean(String key, double intensity) {
        this.key = key;
        this.intensity = intensity;
    }

    public String getKey() {
        return key;
    }

    public int getDesRes() {
        return 0;
    }

    public double getIntensity() {
        return intensity;
    }

    public void setIntensity(double intensity) {
        this.intensity = intensity;
    }

    /** The bean of that key, or null. */
    public static EffectBean find(List<EffectBean> beans, String key) {
        for (EffectBean bean : beans) {
            if (bean.key.equals(key)) {
                return bean;
            }
        }
        return null;
    }
}
