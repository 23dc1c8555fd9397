/*
 * Registers and logs in with a phone number in one step. It depends on N1AMain as its parent API
 * and returns the same N215ALoginList type as the other login calls.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

/**
 * 一键注册并登录（本机号码）
 */
public class N215A10UserQuickRegistAndLogin extends APIParams<N215ALoginList> {
    /**
     * The tag joins the class name with this function name, so every instance shares one tag.
     */
    private String nns_func = "scaaa_quick_register_and_login";// 方法
    private String nns_user_telephone;// 手机号

    public N215A10UserQuickRegistAndLogin(String phone) {
        super();
        nns_user_telephone = phone;
        setTag(N215A10UserQuickRegistAndLogin.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n215_a_10";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }
}
