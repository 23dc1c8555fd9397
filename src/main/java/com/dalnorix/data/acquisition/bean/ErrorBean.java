/*
 * Error report that carries a type, code, description and detail text from the caller, plus the
 * page session id and page id read from the shared acquisition state when it is built. The
 * superclass constructor runs first, then the page fields are read, then the caller's values are
 * stored.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.state.AcquisitionContext;

public class ErrorBean extends BaseBean_SDKPrivate {
    private String page_sid = "";//页面session id

    private String page_id = "";//页面id
    private String error_type;//错误类型
    private String error_code;//错误代码
    private String error_desc;//问题描述
    private String error_info;//详细信息

    /**
     * Arguments are stored as given, with no null-to-empty substitution, so null ones stay null in
     * the getters.
     */
    public ErrorBean(String error_type, String error_code, String error_desc, String error_info) {
        super();
        // The page fields replace their empty defaults with whatever the state returns at this
        // moment.
        page_sid = AcquisitionContext.getInstance().getState().getPageSid2();
        page_id = AcquisitionContext.getInstance().getState().getPageId2();

        this.error_type = error_type;
        this.error_code = error_code;
        this.error_desc = error_desc;
        this.error_info = error_info;
    }

    public String getPage_sid() {
        return page_sid;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getError_type() {
        return error_type;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_desc() {
        return error_desc;
    }

    public String getError_info() {
        return error_info;
    }

    @Override
    public String toString() {
        return "ErrorBean{" +
            "error_type='" + error_type + '\'' +
            ", error_code='" + error_code + '\'' +
            ", error_desc='" + error_desc + '\'' +
            ", error_info='" + error_info + '\'' +
            '}';
    }
}
