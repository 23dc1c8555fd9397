/*
 * Requests one media asset's information and models the reply. The reply carries id, type, name,
 * two images, a result and arg_list.category_list. Each category in that list has images, a list
 * of child category ids and types, and a name under language.zh_cn. The constructor stores only
 * the asset id and sets no tag, and nns_more_language stays at zh_CN.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public class N39A25GetMediaAssetsId extends APIParams<N39A25GetMediaAssetsId.Response> {

    private String nns_func = "get_media_assets_info_v2";
    private String nns_more_language = "zh_CN";
    private String nns_media_assets_id;

    /**
     * The parameter name is singular, but the value is stored in nns_media_assets_id.
     */
    public N39A25GetMediaAssetsId(String nns_media_asset_id) {
        this.nns_media_assets_id = nns_media_asset_id;
    }

    @Override
    public String getApiName() {
        return "n39_a_25";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public String id;
        public String type;
        public String name;
        public String img0;
        public String img1;
        public ArgList arg_list;
        public Result result;

        public static class ArgList implements Serializable {

            public ArrayList<Category> category_list;

        }

        public static class Category implements Serializable {
            public String id;
            public String img0;
            public String img1;
            public String img2;
            public String name;
            public String type;
            public ArrayList<CategoryChild> child_category_list;
            public Language language;
            public String img_content_background;
            public String img_default_img;
            public String img_focus_img;
            public String img_icon;
            public String img_select_img;
            /**
             * Starts false and is public. Nothing in this class reads or sets it, so it can hold a
             * caller's selection mark on a category kept in memory.
             */
            public boolean isSelected = false;
        }

        public static class CategoryChild implements Serializable {
            public String id;
            public String type;
        }

        public static class Language implements Serializable {
            /**
             * Only a zh_cn name is mapped, so names the reply sends under other language keys are
             * not read.
             */
            public LanguageInfo zh_cn;
        }

        public static class LanguageInfo implements Serializable {
            public String name;
        }

        public static class Result implements Serializable {
            public String state;
            public String reason;
        }
    }
}
