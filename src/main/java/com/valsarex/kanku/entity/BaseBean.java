/*
 * Abstract Serializable root type that adds nothing beyond fixing serialVersionUID at 1.
 */
package com.valsarex.kanku.entity;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {
	//版本号
	private static final long serialVersionUID = 1L;
}
