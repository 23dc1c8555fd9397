// Replacement for org.pinwheel.agility (unavailable): lenient JSON parser over Gson.
package org.pinwheel.agility.net.parser;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Reads JSON leniently (unquoted keys and the like are accepted) into an object of the given class.
 */
public class GsonParser<T> extends DataParserAdapter<T> {

    private static final Gson GSON = new Gson();

    private final Class<T> cls;
    private T result;

    public GsonParser(Class<T> cls) {
        this.cls = cls;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
        JsonReader jsonReader = new JsonReader(reader);
        jsonReader.setLenient(true);
        try {
            result = GSON.fromJson(jsonReader, cls);
        } finally {
            jsonReader.close();
        }
    }

    public void parse(byte[] data) throws Exception {
        parse(new ByteArrayInputStream(data));
    }

    @Override
    public T getResult() {
        return result;
    }
}
