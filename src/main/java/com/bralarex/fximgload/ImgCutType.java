package com.bralarex.fximgload;

/**
 * 图片处理属性
 * 
 * 图片裁剪方式:<br>
 * 不做处理：不对图片进行任何处理<br>
 * 切圆：将任意图片裁剪为内切圆样式<br>
 * 切圆角:将任意图片裁剪为符合条件的圆弧样式。请自行根据项目需求进行圆弧强度比较<br>
 * 宽度拉伸:图片拉伸的时候，以宽度为标准<br>
 * 高度拉伸:图片拉伸的时候，以高度为标准<br>
 * 高宽拉伸:图片拉伸的时候，以高或宽为标准<br>
 * 
 */
public enum ImgCutType {
	/**
	 * Only 切圆 and 切圆角 reshape pixels; the other values only affect sizing.
	 */
	不做处理, 切圆, 切圆角, 宽度拉伸, 高度拉伸, 高宽拉伸;
}
