/*
 * Converts a string through the font library's Std2Ext, first swapping every occurrence of one
 * character for another.
 */
package com.valsarex.kanku.uygur;

import com.dalnorix.library.font.ToEnlarge;

public class BasicToEnlarge {
	String BasicCode;
	
	public BasicToEnlarge(String uBasicCode){
		BasicCode = uBasicCode;
		//添加一个空格，在后面好计算最后一个字符..
		BasicCode += " ";
	}
	public String ToEnlarge(){
		StringBuilder ext = new StringBuilder();
		ext.append(BasicCode.replace("\uFBE2", "\uFBDE"));
		return new ToEnlarge().Std2Ext(ext);
	}
}
