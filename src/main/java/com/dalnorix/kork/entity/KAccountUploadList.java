/*
 * Request for a user's uploaded videos, sent to a fixed address with only user_id and encryption
 * turned off. Every instance shares the class-name tag, so cancelling by that tag stops all such
 * requests at once.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.ConstantUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户上传的视频列表（korkApi）
 */
public class KAccountUploadList extends APIParams<KAccountUploadList.Response> {
    private String user_id;// 用户id

    public KAccountUploadList(String userId) {
        super();
        setBaseUrl(ConstantUtils.KAPI_GET_UPLOAD_LIST);
        user_id = userId;
        setEnableEncrypt(false);
        setTag(KAccountUploadList.class.getSimpleName());
    }

    @Override
    public String getApiName() {
        return "kapi_upload_list";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        // Returns no parent API, unlike N-series requests that name one.
        return null;
    }

    public static class Response implements Serializable {
        /**
         * Each item's status picks the tab that shows it, and its id is what KDeleteVideo takes.
         */
        public ArrayList<Item> list;

        public static class Item implements Serializable {
            public String id;// 视频id, 删除时用
            public String status;// "1", "0", "2": 第1、2、3个标签页
            public String video_name;
        }
    }
}
