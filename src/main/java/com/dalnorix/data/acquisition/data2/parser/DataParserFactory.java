/*
 * Chooses a JSON serializer by asking Tools.isImport about each library's main class, preferring
 * Gson over fastjson. When neither is found it logs an error and returns null, so callers must
 * handle a null parser.
 */
package com.dalnorix.data.acquisition.data2.parser;

import com.dalnorix.data.acquisition.utils.Logger;
import com.dalnorix.data.acquisition.utils.Tools;

public class DataParserFactory {
    public static IDataParser createParser(){
        IDataParser dataParser = null;
        if (Tools.isImport("com.google.gson.Gson")){
            Logger.info("-REQUEST ", "detect Gson");
            dataParser = new GsonParser2();
        }else if (Tools.isImport("com.alibaba.fastjson.JSON")){
            Logger.info("-REQUEST ", "detect FastJson");
            dataParser = new FastJsonParser();
        }else{
            Logger.error("-REQUEST ", "init dataParser fail");
        }
        return dataParser;
    }
}
