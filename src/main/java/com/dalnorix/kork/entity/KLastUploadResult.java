/*
 * Request that asks whether the user may upload now. The caller supplies the address, encryption
 * is off, and the tag is the class name.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

/**
 * 用户能否上传：上次上传的审核结果（korkApi）
 */
public class KLastUploadResult extends APIParams<KLastUploadResult.Response> {
    private String user_id;// 用户id

    public KLastUploadResult(String url, String userId) {
        super();
        setBaseUrl(url);
        user_id = userId;
        setEnableEncrypt(false);
        setTag(KLastUploadResult.class.getSimpleName());
    }

    @Override
    public String getApiName() {
        return "kapi_check_to_upload";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return null;
    }

    public static class Response implements Serializable {
        // "0000" 可以上传, "1002" 审核中, "1003" 未填写用户信息, "1004" 上次未通过
        public String code;
    }
}
