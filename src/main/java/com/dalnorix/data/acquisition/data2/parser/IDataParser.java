package com.dalnorix.data.acquisition.data2.parser;

import java.util.List;

/**
 * Turns beans into the JSON text of a report; "" for nothing.
 */
public interface IDataParser {
    String parse(List list);

    String parse(Object obj);
}
