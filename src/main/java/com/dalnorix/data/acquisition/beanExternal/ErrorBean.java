package com.dalnorix.data.acquisition.beanExternal;

/**
 * An error or crash the app reports through STCBigData.sendErrorData. The report itself is the
 * acquisition bean.ErrorBean, which also records the page the error happened on.
 */
public class ErrorBean extends com.dalnorix.data.acquisition.bean.ErrorBean {
    public ErrorBean(String error_type, String error_code, String error_desc, String error_info) {
        super(error_type, error_code, error_desc, error_info);
    }
}
