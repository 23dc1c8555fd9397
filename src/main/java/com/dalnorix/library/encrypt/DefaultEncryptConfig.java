/*
 * Supplies an encryption config whose exclude and retain argument-name lists are fixed. The API
 * infos, key-group ids and RSA key groups pass through to the base class unchanged.
 */
package com.dalnorix.library.encrypt;

import java.util.Arrays;
import java.util.List;

public class DefaultEncryptConfig extends EncryptConfig {
    public DefaultEncryptConfig(List<EncryptApiInfo> apiInfos, String validKeyGroupIds, RSAKeyGroups rsaKeyGroups) {
        super(apiInfos, validKeyGroupIds, rsaKeyGroups);
    }

    @Override
    protected List<String> initExcludeArgs() {
        // The base class copies these lists during its own constructor, so they must not depend on
        // any field of this class.
        return Arrays.asList("nns_token", "nns_user_id", "nns_mac_id", "nns_mac",
                "nns_smart_card_id", "nns_device_id", "nns_user_password", "nns_webtoken", "nns_epg_server",
                "nns_net_id", "nns_login_id", "nns_ex_data");
    }

    @Override
    protected List<String> initRetainArgs() {
        return Arrays.asList("nns_func", "nns_output_type", "nns_proxy_cache");
    }
}
