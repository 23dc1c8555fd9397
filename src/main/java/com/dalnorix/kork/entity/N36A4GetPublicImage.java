/*
 * Models a request for public images and the shape of its reply. The reply has a result with state
 * and reason, then a list of entries, each with an id, a name and a nested list whose items carry
 * only an image URL. Unlike most requests in this package, no constructor sets a tag.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <b>功能：</b>：N36A4 获取图片<br>
 */
public final class N36A4GetPublicImage extends APIParams<N36A4GetPublicImage.Response> {

    /**
     * nns_type and nns_func keep their initial values; no member of this class changes them.
     */
    private String nns_type = "public_product_image";

    private String nns_func = "get_public_image_v2";

    @Override
    public String getApiName() {
        return "n36_a_4";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public Result result;
        public ArrayList<IL> il;

        public static class Result implements Serializable {
            public String state;
            public String reason;
        }

        public static class IL implements Serializable {
            public String id;
            public String name;
            public L l;
        }

        public static class L implements Serializable {
            public ArrayList<PageItem> il;
        }

        public static class PageItem implements Serializable {
            /**
             * Each image is only a URL string; nothing here checks or loads it.
             */
            public String img_url;
        }
    }
}
