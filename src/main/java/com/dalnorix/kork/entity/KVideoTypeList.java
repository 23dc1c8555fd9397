/*
 * Request for the list of video types that an upload can choose from. The caller supplies the
 * address, encryption is off, and every instance shares the class-name tag.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上传视频的类型列表（korkApi）
 */
public class KVideoTypeList extends APIParams<KVideoTypeList.Response> {

    public KVideoTypeList(String url) {
        super();
        setBaseUrl(url);
        // korkApi is a server of its own, outside the API encryption.
        setEnableEncrypt(false);
        setTag(KVideoTypeList.class.getSimpleName());
    }

    @Override
    public String getApiName() {
        return "kapi_video_type_list";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return null;
    }

    public static class Response implements Serializable {
        public String flag;// "1" 成功
        public ArrayList<Item> list;

        public static class Item implements Serializable {
            public int id;
            public String key_name;
            /**
             * Unlike the other fields, this one is set by the screen after parsing and is not read
             * from the reply.
             */
            public boolean isChecked;// 界面选中状态
        }
    }
}
