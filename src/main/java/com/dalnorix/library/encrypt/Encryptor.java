/*
 * Encodes a URL and decodes text for a named API, under a replaceable config.
 */
package com.dalnorix.library.encrypt;

public interface Encryptor {
    String decode(String codec, String apiName, String text);
    String encode(String apiName, String url);
    void setEncryptConfig(EncryptConfig config);
}
