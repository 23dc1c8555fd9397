/*
 * Supplies the PlayParams for a play started through STCBigData.playActionCreate.
 */
package com.dalnorix.data.acquisition.beanExternal;

public interface IPlayData {
    PlayParams getPlayParams();
}
