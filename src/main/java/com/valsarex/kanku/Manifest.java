/*
 * Holds the package-qualified JPush message permission name as a constant.
 */
package com.valsarex.kanku;

public final class Manifest {
	public static final class permission {
		/**注意这里的com.valsarex.kanku，配置每个项目的包名*/
        public static final String JPUSH_MESSAGE = "com.valsarex.kanku.permission.JPUSH_MESSAGE";
	}
}
