/*
 * Turns a list or any object into JSON through fastjson's static JSON.toJSONString. A null object,
 * or a null or empty list, yields an empty string instead.
 */
package com.dalnorix.data.acquisition.data2.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class FastJsonParser implements IDataParser {

    public String parse(List list){
        if (list==null || list.size() ==0){
            return "";
        }
        String dataContent = JSON.toJSONString(list);
        return dataContent;
    }

    public String parse(Object obj){
        if (obj==null){
            return "";
        }
        String dataContent = JSON.toJSONString(obj);
        return dataContent;
    }

}
