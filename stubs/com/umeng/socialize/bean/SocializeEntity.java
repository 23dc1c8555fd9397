// Stand-in for the Umeng socialize SDK's SocializeEntity: the share service's entity passed back with each share result.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
