package com.dalnorix.data.acquisition.bean.type;

/**
 * Old client type; InitDataImpl maps it by name to beanExternal.type.ClientType.
 */
public enum ClientType {
    PHONE, PAD, TV
}
