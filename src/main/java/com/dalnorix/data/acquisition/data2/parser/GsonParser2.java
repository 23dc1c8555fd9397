/*
 * Serializes lists and objects to JSON with a single Gson instance that the constructor creates
 * and every call reuses. A null object, or a null or empty list, returns an empty string.
 */
package com.dalnorix.data.acquisition.data2.parser;

import com.google.gson.Gson;

import java.util.List;

public class GsonParser2 implements IDataParser {
    Gson gson;

    public GsonParser2() {
        gson = new Gson();
    }


    public String parse(List list){
        if (list==null || list.size() ==0){
            return "";
        }
        String dataContent = gson.toJson(list);
        return dataContent;
    }

    public String parse(Object obj){
        if (obj==null){
            return "";
        }
        String dataContent = gson.toJson(obj);
        return dataContent;
    }

}
