/*
 * Builds key groups from DefaultKeyGroupSource's map, which is stored as is rather than copied.
 */
package com.dalnorix.library.encrypt;

public class DefaultRSAKeyGroups extends RSAKeyGroups {
    public DefaultRSAKeyGroups() {
        super(new DefaultKeyGroupSource().keyGroups);
    }
}
