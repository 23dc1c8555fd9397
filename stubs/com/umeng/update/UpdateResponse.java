// Stand-in for the Umeng update SDK's UpdateResponse: the update server's answer; only the log text is read.
package com.umeng.update;

public class UpdateResponse {

    public String updateLog;
}
