package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 启动数据：全局参数和各接口组的地址
 */
public final class N1AMain extends APIParams<N1AMain.Response> {
    private String nns_func = "get_main_config";// 方法

    public N1AMain() {
        super();
        setTag(N1AMain.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n1_a_1";
    }

    /**
     * The N1 prefix is only known after an N41 response.
     */
    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N41GetEncryptKeys.class;
    }

    /**
     * Every UrlInfo field is read by APIPrefixPool, its name being the group key.
     */
    public static class Response implements Serializable {
        public Result result;
        // 全局参数, merged by ConstantUtils.resetGlobalParams
        public ArrayList<HashMap<String, String>> parameter_list;

        public UrlInfo n3_a_2;
        public UrlInfo n7_a;
        public UrlInfo n21_a;
        public UrlInfo n22_a;
        public UrlInfo n24_a;
        public UrlInfo n31_a;
        public UrlInfo n36_a;
        public UrlInfo n39_a;
        public UrlInfo n40_a;
        public UrlInfo n40_c;
        public UrlInfo n51_a;
        public UrlInfo n60_a;
        public UrlInfo n215_a;
        public UrlInfo n217_a;
        public UrlInfo n219_a;

        public static class Result implements Serializable {
            public int state;
            public String reason;
        }
    }
}
