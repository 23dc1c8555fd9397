// Replacement for org.pinwheel.agility (unavailable): how a cached response and the network combine.
package org.pinwheel.agility.net.cache;

public enum Strategy {
    /** The cache only; the network is not asked. */
    CACHE,
    /** The cache first; the network reply is delivered only when nothing came from the cache. */
    CACHE_NETWORK_1,
    /** The cache first, then the network reply as well. */
    CACHE_NETWORK_2
}
