package com.dalnorix.data.acquisition.manager2.sign;

import java.util.Map;

/**
 * Makes the signature of a signed report URL from the request's values.
 */
public interface Signer {
    String sign(Map map);
}
