/*
 * Pairs a view that shows column posters, a network error or an empty state with a presenter that
 * requests or parses column data.
 */
package com.dalnorix.kork.page.home.column;

import com.dalnorix.kork.entity.N36MetaData;

import java.util.List;

interface HomeColumnContract {

    interface View {
        void showRequestError();
        void showColumns(List<ColumnBean> columns);
        void showEmpty();
    }

    interface Presenter {
        void parseN36RespAndShow(N36MetaData.Response response);
        void requestN36AndShow(String instanceId);
    }

}
