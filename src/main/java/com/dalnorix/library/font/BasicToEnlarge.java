package com.dalnorix.library.font;

class BasicToEnlarge {
    String BasicCode;
    public BasicToEnlarge(String strText) {
	BasicCode = strText + " ";
    }
    
    // replaces U+FBE2 with U+FBDE before converting to the extended forms
    public String ToEnlarge(){
    	StringBuilder EnlargeText = new StringBuilder();
    	EnlargeText.append(BasicCode.replace("\uFBE2","\uFBDE")); 
    	return new ToEnlarge().Std2Ext(EnlargeText);
    }
}
