/*
 * Lets a list item report the integer episode ID that identifies it.
 */
package com.dalnorix.kork.page.offlinecache;

public interface GetEpisodeId {

    int getEpisodeId();

}
