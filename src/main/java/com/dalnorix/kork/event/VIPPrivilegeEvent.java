/*
 * Wraps a list of N36A4GetPublicImage.Response.IL items. The list reference passed to the
 * constructor is kept and returned as is by getPrivilegeList, so changes made through either side
 * show through.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N36A4GetPublicImage;

import java.util.List;

public class VIPPrivilegeEvent {

    private List<N36A4GetPublicImage.Response.IL> privilegeList;

    public VIPPrivilegeEvent (List<N36A4GetPublicImage.Response.IL> privilegeList) {
        this.privilegeList = privilegeList;
    }

    public List<N36A4GetPublicImage.Response.IL> getPrivilegeList () {
        return privilegeList;
    }
}
