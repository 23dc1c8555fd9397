/*
 * Serializable pair of a data-bean list and its class, so that ErrorCache can persist a batch and
 * later hand both back to DataSender.
 */
package com.dalnorix.data.acquisition.error;

import java.io.Serializable;
import java.util.List;

public class ErrorRecord implements Serializable {
       private String title = "";
       private String summary = "";
       private Class dataClass=ErrorRecord.class;
       private List dataList;

       public ErrorRecord(Class dataClass,List dataList){
           this.dataClass=dataClass;
           this.dataList=dataList;
       }

       public List getDataList(){
           return dataList;
       }
       public Class getDataClass(){
           return dataClass;
       }
}
