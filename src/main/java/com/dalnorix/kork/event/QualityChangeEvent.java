/*
 * Carries a MediaParams.QualityType in a public field. The constructor sets it, but any holder of
 * the object can reassign it.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.player.mvp.bean.MediaParams;

public class QualityChangeEvent {

    public QualityChangeEvent (MediaParams.QualityType qualityType){
        this.qualityType = qualityType;
    }
    public MediaParams.QualityType qualityType;
}
