/*
 * Requests the user's sign-in list through API n217_a_43, with N1AMain as its parent API, and
 * supplies its own reply parser. DataParser first strips byte-order marks, then decrypts the text
 * when the attached request reports encryption. It then rewrites a bare true in the data field
 * into an empty array and hands the bytes to the parser's gson. Response holds the status and a
 * list of sign-in records, each with its dates and award.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.request.EncryptGsonParser;
import com.dalnorix.library.encrypt.EncryptManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 获取用户签到列表
 */

public class N217A43AAAGetUserSignList extends APIParams<N217A43AAAGetUserSignList.Response> {
    private String nns_func = "scaaa_get_user_sign_list";// 方法

    public static class Response {
        /**
         * One static formatter with pattern yyyy-MM-dd HH:mm:ss and the Chinese locale, shared by
         * every user of the class.
         */
        public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        public ResultBean result;
        public List<DataBean> data;

        public static class ResultBean {

            public int state;
            public int sub_state;
            public String reason;
        }

        public static class DataBean {
            public String nns_id;

            public String nns_user_id;
            public String nns_sign_date;
            public String nns_create_time;
            public String nns_modify_time;
            public NnsSignAwardBean nns_sign_award;

            public static class NnsSignAwardBean {

                public int growth_value;
            }
        }
    }

    @Override
    public String getApiName() {
        return "n217_a_43";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class DataParser extends EncryptGsonParser<Response> {

        @Override
        protected void parse(String data) throws Exception {
            // Removes every U+FEFF mark first, so both the decode step and the text rewrite see
            // the payload without it.
            data = data.replace("\ufeff","");
            // Decrypts only when a request is attached and reports encryption; otherwise the text
            // is parsed as received.
            if (apiParams != null && apiParams.isEncrypt()) {
                // 对数据进行解密
                data = EncryptManager.getEncryptor().decode(apiParams.getCodec(), apiParams.getApiName(), data);
            }
            // 无签到记录时 data 为 true，替换为空列表以便解析
            data = data.replace("\"data\":true", "\"data\":[]");
            // The rewrite above matches only the exact text "data":true, so a reply with a space
            // after the colon is left as is. With no gson set nothing is parsed. getBytes uses the
            // platform default charset.
            if (gson != null) {
                gson.parse(data.getBytes());
            }
        }
    }
}
