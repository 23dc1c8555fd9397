package com.dalnorix.data.acquisition.beanExternal;

import java.io.Serializable;

/**
 * The A/B test item a page belongs to.
 */
public class ABInfo implements Serializable {
    public String test_item_id;
    public String test_item_tag;

    public ABInfo(String testItemId, String testItemTag) {
        this.test_item_id = testItemId;
        this.test_item_tag = testItemTag;
    }
}
