package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N41GetEncryptKeys extends APIParams<N41GetEncryptKeys.Response> {
    private String nns_func = "get_secret_keys";

    @Override
    public String getApiName() {
        return "n41_a_1";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return null;
    }

    public N41GetEncryptKeys() {
        // The base URL is fixed here, with no global parameter consulted, unlike
        // N39A30GetMediaByOriginalId.
        setBaseUrl("http://mobilepg.portal.example:57815/tv_mobile/EPGFrontIndex");
    }

    public static class Response implements Serializable {
        public Secretkeys secret_keys;

        public ApiEncrypt api_encrypt;

        public Result result;

        public static class Secretkeys implements Serializable {
            public ArrayList<L> l;
        }

        public static class L implements Serializable {
            public String valid_group;
            public String decode_type;

            public Il il;
        }

        public static class Il implements Serializable {
            public ArrayList<I> i;
        }

        /**
         * Each entry pairs a key and mode for requests with a key and mode for responses, plus a
         * sign string.
         */
        public static class I implements Serializable {
            public String request_encrypt_key;
            public String request_encrypt_mode;
            public String response_encrypt_key;
            public String response_encrypt_mode;
            public String sign;
        }

        public static class ApiEncrypt implements Serializable {
            public Il il;
        }

        public static class Result implements Serializable {
            public int state;
            public String reason;
        }
    }
}
