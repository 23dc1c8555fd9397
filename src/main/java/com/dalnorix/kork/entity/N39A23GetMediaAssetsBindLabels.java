/*
 * Requests the labels bound to a media asset within a category, and models the reply. The reply
 * holds a list under l.il, and each entry there carries its own label list. Each label has an id,
 * a name, a type and a language block that maps only a zh_cn name. The constructor stores both ids
 * and builds the tag from nns_func.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取媒资绑定标签
 */
public final class N39A23GetMediaAssetsBindLabels extends APIParams<N39A23GetMediaAssetsBindLabels.Response> {
    /**
     * These two ids are public, unlike the other request values, so a caller can change them after
     * construction.
     */
    public String nns_media_assets_id;
    public String nns_category_id;
    /**
     * LanguageBean maps only the zh_cn key, so a name the reply sends under any other language key
     * is not read.
     */
    private String nns_more_language = "zh_CN";
    private String nns_func = "get_media_assets_bind_labels_v2";

    public N39A23GetMediaAssetsBindLabels(String nns_media_assets_id, String nns_category_id) {
        this.nns_media_assets_id = nns_media_assets_id;
        this.nns_category_id = nns_category_id;
        setTag(N39A23GetMediaAssetsBindLabels.class.getSimpleName() + "/" + nns_func);
    }


    @Override
    public String getApiName() {
        return "n39_a_23";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }


    public static class Response implements Serializable {
        public L l;

        public static class L implements Serializable {
            public ArrayList<IndexList> il;
        }

        public static class IndexList implements Serializable {
            public String name;
            public String id;
            public ArgList arg_list;
            public String type;
        }

        public static class ArgList implements Serializable {
            /**
             * The labels sit one level deeper, under their own il key, so they are read as
             * l.il.get(n).arg_list.label_list.il.
             */
            public LabelList label_list;
        }

        public static class LabelList implements Serializable {
            public ArrayList<Label> il;
        }

        public static class Label implements Serializable {
            public String id;
            public LanguageBean language;
            public String name;
            public String type;
        }

        public static class LanguageBean implements Serializable {
            public Name zh_cn;
        }

        public static class Name implements Serializable {
            public String name;
        }
    }
}
