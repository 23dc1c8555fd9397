/*
 * Request that deletes uploaded videos by id, sent to a fixed address without encryption and
 * tagged by class name, so all deletes share one tag.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.ConstantUtils;

import java.io.Serializable;

/**
 * 删除上传的视频（korkApi）
 */
public class KDeleteVideo extends APIParams<KDeleteVideo.Response> {
    /**
     * Several videos go in one request as a single comma-separated string.
     */
    private String ids;// 视频id, 逗号分隔

    public KDeleteVideo(String ids) {
        super();
        setBaseUrl(ConstantUtils.KAPI_DELETE_VIDEO_URI);
        this.ids = ids;
        setEnableEncrypt(false);
        setTag(KDeleteVideo.class.getSimpleName());
    }

    @Override
    public String getApiName() {
        return "kapi_video_delete";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return null;
    }

    public static class Response implements Serializable {
        public String code;// "0000" 成功
    }
}
