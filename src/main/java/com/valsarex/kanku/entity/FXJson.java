/*
 * Wraps a single org.json value, either a JSONObject in dataObj or a JSONArray in dataArr, with
 * isJson telling every method which one is live. Constructors accept JSON text, parsed values,
 * maps or an Android Message carrying a "result" entry; text is first cut down by trimErr and then
 * parsed by init. Reads go through getObject, which turns a path such as a.b[1] into key and index
 * steps, and the typed getters add defaults on top of it. Writes act only on the matching kind,
 * array edits build a new JSONArray and swap it in at the end, and many methods catch and ignore
 * exceptions.
 */
package com.valsarex.kanku.entity;

import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON解析类
 * 用于解析JSON，OBJ，ARR，JSONARR
 */
public class FXJson implements Serializable {

    //子序列化值
    private static final long serialVersionUID = -7060210544600464481L;
    //存储对象，所有都将放到这个对象内
    private JSONObject dataObj;
    //判断使用哪个对象
    private boolean isJson;
    //存储JSONARR
	private JSONArray dataArr;
	// --------------------初始化相关--------------
	/**
	 * 构造，只创建一个空JSON对象
	 * */
	public FXJson(){
		// A new instance is an empty object, so put works on it while add and the array removals
		// do nothing.
		dataObj = new JSONObject();
		isJson = true;
	}
	/**
	 * 构造
	 * @param values 非空时判断是对象JSON对象还是数组JSONARR对象，空时为JSON对象
	 * */
    @SuppressWarnings("unchecked")
	public FXJson(Object values){
    	// A value that is not null, a JSONObject, a JSONArray or a Map is read as text: a Message
    	// gives its data bundle's "result" entry, and anything else gives its toString. Input like
    	// "abc" is cut to "" by trimErr, and that passes the first check because replacing on an
    	// empty string yields empty; init then falls back to an empty object.
    	String dataStr;
    	//初始化
    	if(values==null){
    		dataObj = new JSONObject();
			isJson = true;
    	}
		//判断对象转换
    	else if(values instanceof JSONObject){
			//如果对象是JsonObject
			dataObj = (JSONObject) values;
			isJson = true;
		}
		else if(values instanceof JSONArray){
			//如果对象是JsonArray
			dataArr = (JSONArray) values;
			isJson = false;
		}else if(values instanceof Map){
			//如果对象是Map
			dataObj = new JSONObject((Map<String, ?>) values);
			isJson = true;
		}else{
			//否则转为字符处理
			//判断是否是对象
			if(values instanceof Message)//如果是Message，取其中的result
			{
				dataStr = trimErr(((Message) values).getData().get("result").toString());
			}else //其他
				{
					dataStr = trimErr(values.toString());
				}	
				//判断类型
				if("".equals(dataStr.replaceAll("(?s)^ *\\{.*\\} *$", ""))){
		    		//如果是JSON对象
		    		dataObj = (JSONObject) init(dataStr);
					isJson = true;
		    	} else if("".equals(dataStr.replaceAll("(?s)^ *\\[.*\\] *$", ""))){
					//如果是JSON数组
		    		dataArr = (JSONArray) init(dataStr);
					isJson = false;
		    	}
		}
    }
    /** 
     * 外部初始化判断用
     * @param jsonValues 非空时判断是对象JSON对象还是数组JSONARR对象，空时为JSON对象
     * */
    public static Object init(String jsonValues){
    	// Text whose outer ends are neither braces nor brackets, ignoring surrounding spaces, and
    	// text that fails to parse both end at the empty JSONObject below, so callers get an
    	// object rather than an exception or null.
    	try{
			//判断是否是对象
			if("".equals(jsonValues.replaceAll("(?s)^ *\\{.*\\} *$", ""))){
	    		//如果是JSON对象
				return new JSONObject(jsonValues);
	    	} else if("".equals(jsonValues.replaceAll("(?s)^ *\\[.*\\] *$", ""))){
				//如果是JSON数组
				return new JSONArray(jsonValues);
	    	}
    	}catch (Exception e) {
		}
    	return new JSONObject();
    }
    /**
     * 过滤错误输入  
     * @param values
     * @return 修改后的值
     */
    public static String trimErr(String values){
    	// Null or blank input becomes "{}". Whichever of '{' and '[' occurs first decides the
    	// shape, and everything before that bracket and after the last matching closer is cut.
    	// Example: callback({"a":[1]}); has '{' at 9 and '[' at 14, so the object branch strips
    	// callback( and ); leaving {"a":[1]}. Text with no brackets at all is cut to an empty
    	// string.
    	if(values==null||values.trim().equals("")) values = "{}";
		int firstObj = values.indexOf("{");
		int firstArr = values.indexOf("[");
		if(firstArr==-1||(firstObj!=-1&&firstObj<firstArr)){
			//判断OBJ
			values = values.replaceFirst("^[^\\{]+", "").replaceFirst("[^\\}]+$", "");
		}else{
			//判断ARR
			values = values.replaceFirst("^[^\\[]+", "").replaceFirst("[^\\]]+$", "");
		}
		return values;
    }
    
	
    // --------------------获取值相关--------------
	/**
	 * 获取一个属性
	 * @param name 需要获取属性的名称(支持a.b,a,a[1].[1,arr]--错误)
	 * @return
	 */
	public Object getObject(String name) {
		// The regex chain rewrites the path into a JSON array of [key,"json"] and [index,"arr"]
		// pairs. Example: a.b[1] becomes a.b[1,"arr"], after the first replace, then .b turns into
		// ["b","json"], and the leading a into ["a","json"]; after trailing commas are cut the
		// list is ["a","json"],["b","json"],[1,"arr"]. A path may also start with an index, as in
		// [0].name.
		try{
			Object temp;
			Object outTemp = null;
			//判断当前对象是普通元素还是json对象
			if(isJson){
				temp = dataObj;
			}else {
				temp = dataArr;
			}
			//是否可以通过.来分割属性
			String keyArrStr = name
					.replaceAll("\\[([0-9]+)\\]", "[$1,\"arr\"],")
					.replaceAll("\\.([^\\.^\\[^,]+)", "[\"$1\",\"json\"],")
					.replaceAll("^([^\\.^\\[^,]+)", "[\"$1\",\"json\"],")
					.replaceAll(",+$", "");
			//生成数组
			JSONArray keyArr = new JSONArray("["+keyArrStr+"]");
			//循环取值
			for(int i = 0;i<keyArr.length();i++){
				//取一对数据
				JSONArray oneKeyArr = keyArr.getJSONArray(i);
				//当前对象值取出
				if("json".equals(oneKeyArr.getString(1))){
					// Each step casts the current value to the container its tag names; a missing
					// key, an index out of range or a wrong container throws, and the catch then
					// returns null.
					temp = ((JSONObject)temp).get(oneKeyArr.getString(0));
				}else if("arr".equals(oneKeyArr.getString(1))){
					temp = ((JSONArray)temp).get(oneKeyArr.getInt(0));
				} 
			}
			//值要么等于null，要么是对应的类型值
			if(temp==null||"".equals(temp.toString().trim())||"null".equals(temp.toString().trim())){
				// JSON null prints as "null", so it, a real null, the string "null" and blank
				// strings all come back as null, and callers cannot tell them from a missing path.
				outTemp = null;
			}else{
				outTemp = temp;
			}
			//返回
			return outTemp;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取boolean
	 * @param name 需要取值的属性名
	 * @return 是否，只有当取到的值是字符1的时候才是true(支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public boolean getBoolean(String name) {
		// Only the text "1" counts as true: a number 1 or the string "1" gives true, while JSON
		// true prints as "true" and gives false.
		Object out = this.getObject(name);
		return out!=null&&"1".equals(out.toString());
	}
	/**
	 * 获取int
	 * @param name 需要取值的属性名
	 * @return 值的对应数字，取不到时为0 (支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public Integer getInt(String name) {
		Object out = this.getObject(name);
		// A missing value gives 0; a present value whose text is not a whole number, such as 1.5,
		// makes Integer.valueOf throw NumberFormatException to the caller.
		return out==null?0:Integer.valueOf(out.toString());
	}
	/** 
	 * 获取Long
	 * @param name 需要取值的属性名
	 * @return 值的对应数字，取不到时为0 (支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public Long getLon(String name) {
		Object out = this.getObject(name);
		return out==null?0l:Long.valueOf(out.toString());
	}
	/**
	 * 获取String
	 * @param name 需要取值的属性名
	 * @return 值的对应字符，取不到时为空字符 (支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public String getStr(String name) {
		Object out = this.getObject(name);
		// Missing and null values both read as "", which remove(key, values) and isIn compare
		// against.
		return out==null?"":out.toString();
	}
	/**
	 * 获取Double
	 * @param name 需要取值的属性名
	 * @return 值的对应数字，取不到时为0 (支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public Double getDouble(String name) {
		Object out = this.getObject(name);
		return out==null?0d:Double.valueOf(out.toString());
	}
	/**
	 * 获取Float
	 * @param name 需要取值的属性名
	 * @return 值的对应数字，取不到时为0 (支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public Float getFloat(String name) {
		Object out = this.getObject(name);
		return out==null?0f:Float.valueOf(out.toString());
	}
	/**
	 * 获取JSONArray
	 * @param name 需要取值的属性名
	 * @return 值的对应数组，取不到时为null (支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public JSONArray getJSONArray(String name) {
		// A value of another type makes this cast throw ClassCastException, which is not caught
		// here.
		return (JSONArray) this.getObject(name);
	}
	/**
	 * 获取JSONObject
	 * @param name 需要取值的属性名
	 * @return 值的对应对象，取不到时为null (支持a.b,a,a[1].[1,arr]--错误)
	 * */
	public JSONObject getJSONObject(String name) {
		return (JSONObject) this.getObject(name);
	}
	/**
	 * 获得FXJson对象
	 * @param name 需要取值的属性名
	 * @return 值的对应对象，默认为new FXJson() (支持a.b,a,a[1].[1,arr]--错误)
	 */
	public FXJson getFX(String name){
		// The value is printed and parsed again, so the result is a separate copy; a missing value
		// gives {}, and a number or plain string, having no brackets, is cut to empty by trimErr
		// and also yields an empty object.
		Object out = this.getObject(name);
		if(out==null) out = "{}";
		return new FXJson(out.toString());
	}
	/**
	 * 获取FXJson对象的集合
	 * @param name 需要取值的属性名
	 * @return 值的对应集合，默认为new ArrayList<FXJson>() (支持a.b,a,a[1].[1,arr]--错误)
	 */
	public List<FXJson> getFXList(String name){
		List<FXJson> outFXList = new ArrayList<FXJson>();
		// A value that is not an array fails the cast and the catch leaves the list empty; each
		// element is re-parsed from its text, so edits to the returned items do not reach this
		// object.
		try{
			//重构数据结构
			JSONArray outArr = (JSONArray) this.getObject(name);
			if(outArr!=null&&outArr.length()>0){
				//循环填充数据
				for(int i=0;i<outArr.length();i++){
					outFXList.add(new FXJson(outArr.get(i).toString()));
				}	
			}
		}catch (Exception e) {
		}
		return outFXList;
	}
	/**
	 * 数组套数组分解FXJSON类的数组<br>
	 * 如对象比如为{[{aaa:"aaa"},{bbb:"bbb"}]}<br>
	 * 会被解析为[{aaa:"aaa"},{bbb:"bbb"}]
	 * @return 每个值的对应对象，默认为new ArrayList<FXJson>()
	 */
	public List<FXJson> toFXList(){
		// For an object each property value becomes an item through getFX and the keys are
		// dropped; for an array each element is looked up with the path [i] and re-parsed.
		List<FXJson> outFXList = new ArrayList<FXJson>();
		//判断是否数组
		if(isJson){
			//非数组分解对象
			@SuppressWarnings("unchecked")
			Iterator<String> iter = dataObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				//重构数据结构
				outFXList.add(this.getFX(key));
			}
		}else{
			//数组分解数组
			for(int i=0;i<dataArr.length();i++){
				//重构数据结构
				outFXList.add(new FXJson(this.getObject("["+i+"]").toString()));
			}
		}
		return outFXList;
	}
	/**
	 * 转化为字符
	 * */
	public String toString(){
		if(isJson){
			return dataObj.toString();
		}else{
			return dataArr.toString();
		}
		
	}
	/**
	 * 获取长度
	 * */
	public Integer getLength(){
		// Objects report 0 whatever their number of keys; only arrays report a length.
		if(!isJson){
			return dataArr.length();
		}else{
			return 0;
		}
	}
    /**=======================|
	//-------------------|1.Map操作           |
	//--------------------------------------*/
	/**
	 * 将FXJson转为map
	 * */
	public Map<String ,Object> toMap(){
		// Values pass through getObject, so JSON null and blank strings become null entries; array
		// elements are keyed by their index as text, "0", "1" and so on.
		Map<String ,Object> outMap = new HashMap<String ,Object>();
		if(isJson){
			@SuppressWarnings("unchecked")
			Iterator<String> iter = dataObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				outMap.put(key, this.getObject(key));
			}
		}else{
			for(int i=0;i<dataArr.length();i++){
				outMap.put(String.valueOf(i), this.getObject("["+i+"]"));
			}
		}
		return outMap;
	}
    /**=======================|
	//-------------------|2.HashMap操作       |
	//--------------------------------------*/
	/**
	 * 将FXJson转为HashMap
	 * */
	public Map<String ,Object> toHashMap(){
		// Builds the same map as toMap, step for step.
		Map<String ,Object> outMap = new HashMap<String ,Object>();
		if(isJson){
			@SuppressWarnings("unchecked")
			Iterator<String> iter = dataObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				outMap.put(key, this.getObject(key));
			}
		}else{
			for(int i=0;i<dataArr.length();i++){
				outMap.put(String.valueOf(i), this.getObject("["+i+"]"));
			}
		}
		return outMap;
	}
    /**=======================|
	//-------------------|3.JSONOBject操作    |
	//--------------------------------------*/
	/**
	 * 将FXJson转为JSONOBJect
	 * */
	public JSONObject toJSONObject(){
		JSONObject outTemp;
		if(isJson){
			// An object is returned as the live dataObj, so changes to the result alter this
			// wrapper; an array is turned into a new object keyed "0", "1" and so on.
			outTemp = dataObj;
		}else{
			Map<String ,Object> outMap = new HashMap<String ,Object>();
			for(int i=0;i<dataArr.length();i++){
				outMap.put(String.valueOf(i), this.getObject("["+i+"]"));
			}
			outTemp = new JSONObject(outMap);
		}
		return outTemp;
	}
    /**=======================|
	//-------------------| 4.JSONArray操作    |
	//--------------------------------------*/
	/**
	 * 将FXJson转为JSONArray
	 * */
	public JSONArray toJSONArray(){
		new HashMap<String ,Object>();
		JSONArray outTemp;
		//判断当前是否为数组
		if(!isJson){
			outTemp = dataArr;
		}else{
			// For an object the property values are collected in key iteration order and the keys
			// are lost.
			outTemp = new JSONArray();
			//循环加入
			@SuppressWarnings("unchecked")
			Iterator<String> iter = dataObj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				outTemp.put(this.getObject(key));
			}
		}
		return outTemp;
	}
    /**=======================|
	//-------------------| 5.加入操作         |
	//--------------------------------------*/
	/**
	 * 修改请求入口
	 * 为对象分配键值
	 * @param name 要修改或者添加的key
	 * @param values 新的值应该为fxjson对象，基本类型或者数组
	 * */
	public void put (String name,Object values){
		// Ignored on an array. An FXJson value is stored as its own JSONObject or JSONArray
		// instance, so later edits to that FXJson show up here; exceptions from JSONObject.put are
		// swallowed.
		if(isJson){
			try{
				//判断是否属于类自身
				if(!(values instanceof FXJson)){
					dataObj.put(name, values);
				}else{
					dataObj.put(name,((FXJson)values).data());
				}
			}catch (Exception e) {
				
			}
		}
	}
	/**
	 * 加入
	 * @param values JSONB对象/fxjson对象/普通String
	 * */
	public void add (Object values){
		// Ignored on an object; FXJson values are unwrapped as in put and appended at the end.
		if(!isJson){
			if(!(values instanceof FXJson)){
				dataArr.put(values);
			}else{
				dataArr.put(((FXJson)values).data());
			}
		}
	}
	/**
	 * Builds a new array with the value first and the old elements after it, and assigns dataArr
	 * only at the end, so a failure while copying leaves the array as it was; ignored on an
	 * object.
	 */
	public void addFirst (Object values){
		if(!isJson){
			//重新构造数组
			try{
				JSONArray newArr = new JSONArray();
				if(!(values instanceof FXJson)){
					newArr.put(values);
				}else{
					newArr.put(((FXJson)values).data());
				}
				//循环遍历加入
				for(int i=0;i<dataArr.length();i++){
					newArr.put(dataArr.get(i));
				}	
				dataArr = newArr;
			}catch (Exception e) {
			}
		}
	}
	/**
	 * 全部加入
	 * @param values 要加入数组值可以是一个JSONOBJECT/JSONARR/FXJSON对象
	 * */
	@SuppressWarnings("unchecked")
	public void addAll (Object values){
		//特殊处理FXJSON和Map
		if(values instanceof FXJson){
			values = ((FXJson)values).data();
		}else if(values instanceof Map){
			values = new JSONObject((Map<String, ?>) values);
		}
		// An object merges another object's keys, overwriting equal keys, and stores array
		// elements under "0", "1" and so on; an array appends object values without their keys, or
		// array elements. Other value types are ignored, and an exception midway keeps what was
		// merged so far.
		try{
			//判断自己类型
			if(isJson){
				//判断对象类型
				if(values instanceof JSONObject){
					//如果对象是JsonObject
					JSONObject valueTemp = (JSONObject) values;
					//循环分解
					Iterator<String> iter = valueTemp.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						dataObj.put(key, valueTemp.get(key));
					}
				}
				else if(values instanceof JSONArray){
					//如果对象是JsonArray
					JSONArray valueTemp = (JSONArray) values;
					//循环分解
					for(int i=0;i<valueTemp.length();i++){
						dataObj.put(String.valueOf(i), valueTemp.get(i));
					}
				}
			}else{
				if(values instanceof JSONObject){
					//如果对象是JsonObject
					JSONObject valueTemp = (JSONObject) values;
					//循环分解
					Iterator<String> iter = valueTemp.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						dataArr.put(valueTemp.get(key));
					}
				}
				else if(values instanceof JSONArray){
					//如果对象是JsonArray
					JSONArray valueTemp = (JSONArray) values;
					//循环分解
					for(int i=0;i<valueTemp.length();i++){
						dataArr.put(valueTemp.get(i));
					}
				}
			}
		}catch (Exception e) {
		}
	}
    /**=======================|
	//-------------------| 6.删除操作         |
	//--------------------------------------*/
	/**
	 * 从数组中删掉下标point之后的，下标越界时数组不变
	 * */
	public void removeAfter (int point){
		// Keeps indices 0 to point. Example: on five elements point 2 keeps three; point 5 makes
		// get(5) throw, and because dataArr is replaced only after the loop the array stays
		// unchanged; a negative point empties it.
		if(!isJson){
			try{
				JSONArray newArr = new JSONArray();
				for(int i=0;i<=point;i++){
					newArr.put(dataArr.get(i));
				}
				dataArr = newArr;
			}catch (Exception e) {
			}
		}
	}
	/**
	 * 从数组中删掉最后的
	 * */
	public void removeAfter (Integer type){
		//判断是否数组
		if(!isJson){
			// Java picks this overload only for an Integer object, not an int argument. It walks
			// every index and keeps those up to type, so a type past the end keeps all and a
			// negative one empties the array.
			JSONArray newArr = new JSONArray();
			try{
				for(int i=0;i<dataArr.length();i++){
					if(i<=type){
						newArr.put(dataArr.get(i));
					}
				}
				dataArr = newArr;
			}catch (Exception e) {
			}	
		}
	}
	/**
	 * 对对象或者数组直接删除
	 * @param name 为Integet则识别为数组要删除的下标,其他为数组值或对象的属性对应的值
	 * */
	public void remove(Object name){
		if(isJson){
			// On an object the argument's text is the key to drop.
			dataObj.remove(name.toString());
		}else{
			try{
				JSONArray newArr = new JSONArray();
				//循环遍历挑选不要删除的
				for(int i=0;i<dataArr.length();i++){
					// An Integer argument drops that one index; any other argument drops every
					// element whose text equals the argument's text. Example: remove(1) on
					// ["a","b","c"] gives ["a","c"], while remove("1") on [1,2,1] gives [2].
					if(name instanceof  Integer){
						if((Integer)name!=i)
						{
							newArr.put(dataArr.get(i));
						}
					}else{
						if(!dataArr.get(i).toString().equals(name.toString())){
							newArr.put(dataArr.get(i));
						}
					}
				}
				dataArr = newArr;
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * 对数组通过属性和对应值删除
	 * @param key 属性键值
	 * @param values 属性值
	 * */
	public void remove(String key,Object values){
		//不允许对象删除键值对
		if(!isJson){
			try{
				JSONArray newArr = new JSONArray();
				// Elements are compared by the text of their key property. A missing property
				// reads as "", so values "" also drops elements lacking it, while null becomes
				// "null" and, since getStr never returns "null", drops nothing.
				String valueStr = String.valueOf(values);
				//循环遍历挑选不要删除的
				for(int i=0;i<dataArr.length();i++){
					String oneValueStr = this.getStr("["+i+"]."+key);
					if(!valueStr.equals(oneValueStr)){
						newArr.put(dataArr.get(i));
					}
				}
				dataArr = newArr;
			}catch(Exception e){
				
			}
		}
	}
    /**=======================|
	//-------------------| 7.查询操作         |
	//--------------------------------------*/
	/**
	 * 判断一个值是否在对象或者json数组中，对象则判断key对应的属性值，数组则遍历所有对象的属性
	 * @param name 为对象属性名或者数组中对象中的属性名
	 * @param values 为对象属性值或者数组中对象中的属性值
	 * @return 是否在
	 * */
	public boolean isIn (String name,Object values){
		boolean outTemp = false;
		try{
			// Uses the same text comparison as remove(key, values): on an array the loop stops at
			// the first element whose property matches, on an object only the one property is
			// compared.
			String valueStr = String.valueOf(values);
			//是否数组
			if(!isJson){
				for(int i=0;i<dataArr.length();i++){
					String tempVal = this.getStr("["+i+"]."+name);
					boolean isHash = valueStr.equals(tempVal);
					if(isHash){
						outTemp = true;
						break;
					};
				}
				
			}else{
				outTemp = valueStr.equals(this.getStr(name));
			}
		}catch (Exception e) {
		}
		return outTemp ;
	}
    /**=======================|
	//-------------------|返回对象操作        |
	//--------------------------------------*/
	//返回对象
	private Object data(){
		//判断类型是否是数组
		if(isJson){
			// Returns the live container; put, add, addFirst and addAll store this instance when
			// given an FXJson.
			return dataObj;
		}else{
			return dataArr;
		}
	}
}
