/*
 * Holds the response shared by the add, list and remove requests: a result status and a list of
 * video entries.
 */
package com.dalnorix.kork.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class N40AVideoList implements Serializable {
    public Result result;
    public List l;

    public static class Result implements Serializable {
        public String reason;
        public int state;
    }

    /**
     * This nested List shadows java.util.List inside the class, so an unqualified List here means
     * this type.
     */
    public static class List implements Serializable {
        public ArrayList<Index> il;
    }

    public static class Index implements Serializable {
        public String id;
        public String type;
        public String name;
        public String img_v;
        public String img_s;
        public String img_h;

        /**
         * arg_list is a free-form string map rather than a typed class.
         */
        public HashMap<String, String> arg_list;
    }
}
