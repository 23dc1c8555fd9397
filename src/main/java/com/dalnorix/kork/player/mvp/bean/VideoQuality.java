/*
 * Builds the list of quality levels a play response offers, turning each quality string into a
 * MediaParams.QualityType by trimming and upper-casing it before valueOf. The primary media's
 * quality comes first and also becomes the runtime's current quality. Qualities from media_other
 * follow in response order.
 */
package com.dalnorix.kork.player.mvp.bean;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N51A8ApplyPlay;

import java.util.ArrayList;
import java.util.List;

public class VideoQuality {
    /**
     * Returns an empty list when the response, its video or its index is missing; a string that
     * names no QualityType makes valueOf throw IllegalArgumentException.
     */
    public static ArrayList<MediaParams.QualityType> getQualityList(MediaParams mediaParams, N51A8ApplyPlay.Response response) {
        ArrayList<MediaParams.QualityType> qualityTypeList = new ArrayList<>();
        if (response != null && response.video != null && response.video.index != null) {
            if (response.video.index.media != null && !TextUtils.isEmpty(response.video.index.media.quality)) {
                MediaParams.QualityType mediaQualityType = MediaParams.QualityType.valueOf(response.video.index.media.quality.trim().toUpperCase());
                qualityTypeList.add(mediaQualityType);
                mediaParams.getRuntime().setQuality(mediaQualityType);
            }
            List<N51A8ApplyPlay.Response.Media> mediaOtherList = response.video.index.media_other;
            if (mediaOtherList != null && mediaOtherList.size() > 0) {
                int mediaOtherListSize = mediaOtherList.size();
                for (int i = 0; i < mediaOtherListSize; i++) {
                    if (mediaOtherList.get(i).quality != null) {
                        MediaParams.QualityType mediaQualityType = MediaParams.QualityType.valueOf(mediaOtherList.get(i).quality.trim().toUpperCase());
                        // If an extra entry normalises to a constant already listed, such as the
                        // primary's, it is skipped so each quality appears once.
                        if (!qualityTypeList.contains(mediaQualityType)) {
                            qualityTypeList.add(mediaQualityType);
                        }
                    }
                }
            }
        }
        return qualityTypeList;
    }
}
