// Replacement for org.pinwheel.agility (unavailable): turns a response body into a result object.
package org.pinwheel.agility.net.parser;

import java.io.InputStream;

public interface IDataParser<T> {

    void parse(InputStream in) throws Exception;

    T getResult();
}
