// Stand-in for the FaceUnity integration module's makeup combinations.
package com.faceunity.nama.data;

import com.faceunity.nama.entity.EffectBean;

import java.util.Arrays;
import java.util.List;

public class MakeupDataFactory {
    private final List<EffectBean> makeupCombinations = Arrays.asList(
            new EffectBean("none", 0.0), new EffectBean("light", 0.7), new EffectBean("bold", 0.7));
    private int currentCombinationIndex = 0;
    private EffectBean selectedCombination = makeupCombinations.get(0);

    public List<EffectBean> getMakeupCombinations() {
        return makeupCombinations;
    }

    public int getCurrentCombinationIndex() {
        return currentCombinationIndex;
    }

    public void setCurrentCombinationIndex(int currentCombinationIndex) {
        this.currentCombinationIndex = currentCombinationIndex;
    }

    public void onMakeupCombinationSelected(EffectBean combination) {
        selectedCombination = combination;
    }
}
