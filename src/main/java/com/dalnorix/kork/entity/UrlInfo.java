/*
 * Wraps one url string; toString returns it, or an empty string when url is null.
 */
package com.dalnorix.kork.entity;

import java.io.Serializable;

public final class UrlInfo implements Serializable {
    public String url;

    @Override
    public String toString () {
        return url == null ? "" : url;
    }
}
