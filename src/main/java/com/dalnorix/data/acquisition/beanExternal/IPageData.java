/*
 * Supplies the PageParams passed into STCBigData.pageCreate for one page.
 */
package com.dalnorix.data.acquisition.beanExternal;

public interface IPageData extends BaseBeanExternal {
    PageParams getPageParams();
}
