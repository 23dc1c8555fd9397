/*
 * Declares the EPG entry request, whose response holds eight UrlInfo entries named n3_a_a through
 * n3_a_h and whose parent is N1AMain.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;

public final class N3A2EPG extends APIParams<N3A2EPG.Response> {
    @Override
    public String getApiName() {
        // The concatenation yields n3_a_2.
        return "n3_a_" + 2;
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public N3A n3_a;

        public static class N3A implements Serializable {
            public UrlInfo n3_a_a;
            public UrlInfo n3_a_b;
            public UrlInfo n3_a_c;
            public UrlInfo n3_a_d;
            public UrlInfo n3_a_e;
            public UrlInfo n3_a_f;
            public UrlInfo n3_a_g;
            public UrlInfo n3_a_h;
        }
    }
}
