/*
 * Indicator contract: bound to a ViewFlow, receives its switch and scroll events.
 */
package com.valsarex.kanku.widget;

/**
 * 接口，指示器需要实现的接口
 */

public  interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow view);
	void onScrolled(int h,int v,int oldh,int oldv); 
}
