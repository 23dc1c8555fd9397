// Replacement for org.pinwheel.agility (unavailable): base class for parsers.
package org.pinwheel.agility.net.parser;

public abstract class DataParserAdapter<T> implements IDataParser<T> {
}
