/*
 * Lets an object report its video ID as a string.
 */
package com.dalnorix.kork.page.offlinecache;

public interface GetVideoId {

    String getVideoId();

}
