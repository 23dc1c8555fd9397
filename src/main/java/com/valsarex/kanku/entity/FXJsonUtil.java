/*
 * Turns channel data held in an FXJson into lists of rows, each row an FXJson whose slots "1", "2"
 * and "3" hold items or empty FXJson fillers. Every method splits the input with toFXList, and the
 * channel and video items it gets are re-parsed copies, so flags written to them leave the input
 * untouched. Real items carry hasData=1, which the fillers lack.
 */
package com.valsarex.kanku.entity;

import java.util.ArrayList;
import java.util.List;

public class FXJsonUtil {
	/**
	 * 初始化首页加载数据
	 * */
	public static List<FXJson> initIndexData(FXJson data){
		List<FXJson> out = new ArrayList<FXJson>();
		//结构化数据
		List<FXJson> dataBase = data.toFXList();
		//循环扩展处理
		for(int i=0;i<dataBase.size();i++){
			FXJson itemDataBase = dataBase.get(i);
			// The first row per channel is the header: isTop, the channel under "3" with its
			// videos removed, and its first two videos under "1" and "2".
			FXJson itemData = new FXJson("{}");
			itemData.put("isTop", 1);
			//分解视频列表
			List<FXJson> itemDataBaseList = itemDataBase.getFXList("videos");
			itemDataBase.remove("videos");
			//加入频道
			itemDataBase.put("isChanel", 1);
			itemDataBase.put("hasData", 1);
			itemData.put("3", itemDataBase);
			//视频不超过2个时头部即为尾部
			if(itemDataBaseList.size()<=2){
				itemData.put("isBot", 1);
			}
			//处理头部1，2个视频
			if(itemDataBaseList.size()>=1){
				FXJson addTemp = itemDataBaseList.get(0);
				addTemp.put("hasData", 1);
				itemData.put("1", addTemp);
			}else{
				FXJson addTemp = new FXJson();
				itemData.put("1", addTemp);
			}
			if(itemDataBaseList.size()>=2){
				FXJson addTemp = itemDataBaseList.get(1);
				addTemp.put("hasData", 1);
				itemData.put("2", addTemp);
			}else{
				FXJson addTemp = new FXJson();
				itemData.put("2", addTemp);
			}
			out.add(itemData);
			//频道内容
			if(itemDataBaseList.size()>2){
				// Videos from index 2 on go in rows of three marked isMid, and the row that holds
				// the last video gets isBot instead. Example: five videos fill one row with
				// indices 2 to 4, and at y=2 the test 2+2+2>5 holds, so that row is isBot.
				for(int x=2;x<itemDataBaseList.size();x+=3){
					FXJson itemDataTemp = new FXJson("{}");
					itemDataTemp.put("isMid", 1);
					for(int y=0;y<3;y++){
						//处理内容
						if(x+y<itemDataBaseList.size()){
							FXJson addTemp = itemDataBaseList.get(x+y);
							addTemp.put("hasData", 1);
							itemDataTemp.put(""+(y+1),addTemp);
						}else{
							itemDataTemp.put(""+(y+1), new FXJson());
						}
						//处理尾
						if(x+y+2>itemDataBaseList.size()){
							itemDataTemp.remove("isMid");
							itemDataTemp.put("isBot", 1);
						}
					}
					out.add(itemDataTemp);
				}
			}
		}
		return out;
	}
	/**
	 * 初始化频道列表数据
	 * */
	public static List<FXJson> initChannelData(FXJson data){
		//------------------声明------------------//
		List<FXJson> out = new ArrayList<FXJson>();
		//------------------初始化数据-----------------//
		//结构化数据
		List<FXJson> dataBase = data.toFXList();
		//频道内容，每3个一组
		for(int x=0;x<dataBase.size();x+=3){
			// Items are grouped three to a row with no flags; four items give two rows, the second
			// with one item and two fillers.
			FXJson itemData = new FXJson("{}");
			//处理数据
			for(int y=0;y<3;y++){
				//处理内容
				if(x+y<dataBase.size()){
					FXJson addTemp = dataBase.get(x+y);
					addTemp.put("hasData", 1);
					itemData.put(""+(y+1),addTemp);
				}else{
					itemData.put(""+(y+1), new FXJson());
				}
			}
			//加到out层
			out.add(itemData);
		}
		return out;
	}
	/**
	 * 初始化首页加载数据
	 * 将通用加载数据进行处理
	 * 此方法不处理顶部大图
	 * */
	public static List<FXJson> initIndexDataNew(FXJson data){
		//------------------声明------------------//
		List<FXJson> out = new ArrayList<FXJson>();
		//------------------初始化数据-----------------//
		//结构化数据
		List<FXJson> dataBase = data.toFXList();
		//循环扩展处理
		for(int i=0;i<dataBase.size();i++){
			FXJson itemDataBase = dataBase.get(i);
			//分解视频列表
			List<FXJson> itemDataBaseList = itemDataBase.getFXList("videos");
			itemDataBase.remove("videos");
			//加入频道
			itemDataBase.put("isChanel", 1);
			itemDataBase.put("hasData", 1);
			out.add(itemDataBase);
			//频道内容
			for(int x=0;x<itemDataBaseList.size();x+=3){
				FXJson itemDataTemp = new FXJson("{}");
				itemDataTemp.put("isMid", 1);
				for(int y=0;y<3;y++){
					//处理内容
					if(x+y<itemDataBaseList.size()){
						FXJson addTemp = itemDataBaseList.get(x+y);
						addTemp.put("hasData", 1);
						itemDataTemp.put(""+(y+1),addTemp);
					}else{
						itemDataTemp.put(""+(y+1), new FXJson());
					}
					//处理尾
					if(x+y+2>itemDataBaseList.size()){
						itemDataTemp.remove("isMid");
						itemDataTemp.put("isBot", 1);
					}
				}
				out.add(itemDataTemp);
			}
		}
		return out;
	}
}
