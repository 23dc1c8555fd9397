/*
 * Turns a response body into an object: it drops byte-order marks, decrypts the text when the
 * request is marked encrypted, then parses it as JSON into the request's generic type.
 * setApiParams must run before parse; without it, the text is neither decrypted nor parsed and
 * getResult returns null.
 */
package com.dalnorix.kork.request;

import com.dalnorix.library.encrypt.EncryptManager;

import java.io.InputStream;

import org.pinwheel.agility.field.FieldUtils;
import org.pinwheel.agility.net.parser.DataParserAdapter;
import org.pinwheel.agility.net.parser.GsonParser;
import org.pinwheel.agility.util.IOUtils;

public class EncryptGsonParser<T> extends DataParserAdapter<T> {
    protected GsonParser<T> gson;
    protected APIParams apiParams;

    protected void setApiParams(APIParams apiParams) {
        this.apiParams = apiParams;
        gson = null;
        if (apiParams != null) {
            gson = new GsonParser<T>(FieldUtils.getGenericClass(apiParams));
        }
    }

    @Override
    public void parse(InputStream in) throws Exception {
        String text = IOUtils.stream2String(in);
        parse(text);
    }

    protected void parse(String text) throws Exception {
        //处理bom头
        text = text.replace("\uFEFF", "");

        if (apiParams != null && apiParams.isEncrypt()) {
            text = EncryptManager.getEncryptor().decode(apiParams.getCodec(), apiParams.getApiName(), text);
        }

        if (gson != null) {
            gson.parse(text.getBytes());
        }
    }

    @Override
    public T getResult() {
        if (gson == null) {
            return null;
        }
        return gson.getResult();
    }
}
