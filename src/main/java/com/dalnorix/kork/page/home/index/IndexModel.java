/*
 * Holds the latest metadata response and looks up a template by id, or a page by template and
 * instance id.
 */
package com.dalnorix.kork.page.home.index;

import android.support.annotation.Nullable;

import com.dalnorix.kork.entity.N36MetaData;

public class IndexModel {
    private N36MetaData.Response n36Data;
    /**
     * Becomes true on any setN36Data call, even one with null, and is never reset.
     */
    private boolean setN36Data;

    public void setN36Data(N36MetaData.Response n36Data) {
        this.n36Data = n36Data;
        setN36Data = true;
    }

    public boolean isSetN36Data() {
        return setN36Data;
    }

    @Nullable
    public N36MetaData.Response.PageData getInstance(String templateId, String instanceId) {
        // Any exception, such as from a null response, list or id, is swallowed and reported as
        // null.
        try {
            for (N36MetaData.Response.MetaData metaData : n36Data.data) {
                if (templateId.equals(metaData.id)) {
                    for (N36MetaData.Response.PageData datum : metaData.data) {
                        if (instanceId.equals(datum.id)) {
                            return datum;
                        }
                    }
                    // only the first matching template is searched
                    return null;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    @Nullable
    public N36MetaData.Response.MetaData getTemplate(String templateId) {
        // Unlike getInstance, nothing is caught here, so a null response or id throws to the
        // caller. The first template with a matching id wins.
        for (N36MetaData.Response.MetaData data : n36Data.data) {
            if (templateId.equals(data.id)) {
                return data;
            }
        }
        return null;
    }
}
