// Stand-in for the FaceUnity integration module's skin, shape and filter settings.
package com.faceunity.nama.data;

import com.faceunity.nama.entity.EffectBean;

import java.util.Arrays;
import java.util.List;

public class FaceBeautyDataFactory {
    private final List<EffectBean> skinBeauty = Arrays.asList(
            new EffectBean("blur", 0.7), new EffectBean("white", 0.3), new EffectBean("red", 0.3));
    private final List<EffectBean> shapeBeauty = Arrays.asList(
            new EffectBean("cheek_thin", 0.0), new EffectBean("eye_enlarge", 0.4));
    private final List<EffectBean> beautyFilters = Arrays.asList(
            new EffectBean("origin", 0.0), new EffectBean("natural", 0.4), new EffectBean("fresh", 0.4));
    private int currentFilterIndex = 0;
    private String selectedFilter = "origin";
    private double filterIntensity = 0.0;

    public List<EffectBean> getSkinBeauty() {
        return skinBeauty;
    }

    public List<EffectBean> getShapeBeauty() {
        return shapeBeauty;
    }

    public List<EffectBean> getBeautyFilters() {
        return beautyFilters;
    }

    public int getCurrentFilterIndex() {
        return currentFilterIndex;
    }

    public void setCurrentFilterIndex(int currentFilterIndex) {
        this.currentFilterIndex = currentFilterIndex;
    }

    /** The intensity of a skin or shape parameter; 0 for an unknown key. */
    public double getParamIntensity(String key) {
        EffectBean bean = find(key);
        return bean == null ? 0.0 : bean.getIntensity();
    }

    /** An unknown key is ignored. */
    public void updateParamIntensity(String key, double value) {
        EffectBean bean = find(key);
        if (bean != null) {
            bean.setIntensity(value);
        }
    }

    public void updateFilterIntensity(double value) {
        filterIntensity = value;
    }

    public void onFilterSelected(String key, double intensity, int desRes) {
        selectedFilter = key;
        filterIntensity = intensity;
    }

    private EffectBean find(String key) {
        EffectBean bean = EffectBean.find(skinBeauty, key);
        return bean != null ? bean : EffectBean.find(shapeBeauty, key);
    }
}
