package com.dalnorix.library.encrypt;

public interface Encryptor {
    String decode(String src, String key, String iv);
    String encode(String src, String key);
    void setEncryptConfig(EncryptConfig config);
}
