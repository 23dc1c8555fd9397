/*
 * Fetches every ad for an ad position (API code n7_a_6, nns_func get_ad_all_info_by_ad_pos). The
 * reply nests a result and an L holding a list of IL entries. Each IL describes a provider,
 * display settings and a content list. Content defines value equality over its four fields, so
 * equal entries collapse in hash-based collections and compare equal in lists.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public class N7A6GetAllAdInfoByAdPos extends APIParams<N7A6GetAllAdInfoByAdPos.Response> {

    private String nns_func="get_ad_all_info_by_ad_pos";
    private String nns_ad_pos_id;


    public N7A6GetAllAdInfoByAdPos(String ad_pos_id){
        nns_ad_pos_id=ad_pos_id;
    }

    @Override
    public String getApiName() {
        return "n7_a_6";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public Result result;
        public L l;
    }

    public static class Result implements Serializable{

        public String state;
        public String reason;
    }


    public static class L implements Serializable {
        public ArrayList<IL> il;


    }
    public static class IL implements Serializable {

        public String id;
        public String provider_id;
        public String provider_name;
        public String interval;
        public String alpha;
        public String action;
        public String scale;
        public String name;
        public String content_type;
        public ArrayList<Content> content_list;

    }
    public static class Content implements Serializable {

        /**
         * Two Contents are equal only when data_type, content_id, link and data each match, with
         * two nulls counting as a match. Because getClass is compared, a subclass instance never
         * equals a Content.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Content content = (Content) o;

            if (content_id != null ? !content_id.equals(content.content_id) : content.content_id != null)
                return false;
            if (data != null ? !data.equals(content.data) : content.data != null) return false;
            if (data_type != null ? !data_type.equals(content.data_type) : content.data_type != null)
                return false;
            return !(link != null ? !link.equals(content.link) : content.link != null);

        }

        @Override
        public int hashCode() {
            // Folds the same four fields with the 31 multiplier, counting null as 0, so equal
            // objects share a hash. With only content_id "a" set, 97 becomes 3007, then 93217,
            // then 2889727.
            int result = content_id != null ? content_id.hashCode() : 0;
            result = 31 * result + (data != null ? data.hashCode() : 0);
            result = 31 * result + (data_type != null ? data_type.hashCode() : 0);
            result = 31 * result + (link != null ? link.hashCode() : 0);
            return result;
        }

        /**
         * These fields are public and mutable. Changing one after a Content is in a HashSet or
         * used as a HashMap key leaves it under its old hash, where lookups no longer find it.
         */
        public String data_type;
        public String content_id;
        public String link;
        public String data;
    }

}
