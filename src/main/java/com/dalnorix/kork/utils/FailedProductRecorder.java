/*
 * Keeps an in-memory list of (user name, product id) pairs behind one lazily created shared
 * instance. save appends a pair. contains builds a probe SavedBean and relies on its equals to
 * find a stored one. clear forgets them all. Nothing is persisted, so the records last only as
 * long as the process.
 */
package com.dalnorix.kork.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录失败的商品相关信息（用户名 + 商品id）
 */

public class FailedProductRecorder {

    private List<SavedBean> savedBeenList;
    private volatile static FailedProductRecorder instance;


    private FailedProductRecorder() {
        savedBeenList = new ArrayList<>();
    }

    public static FailedProductRecorder getInstance() {
        if (instance == null) {
            synchronized (FailedProductRecorder.class) {
                if (instance == null) {
                    instance = new FailedProductRecorder();
                }
            }
        }

        return instance;
    }

    /**
     * Nothing checks for duplicates, so saving the same pair twice stores it twice.
     */
    public void save(String userName, String productId) {
        SavedBean savedBean = new SavedBean();
        savedBean.userName = userName;
        savedBean.productId = productId;
        savedBeenList.add(savedBean);
    }

    /**
     * ArrayList.contains scans the list linearly with equals, so lookup cost grows with the number
     * of saved pairs and hashCode plays no part here.
     */
    public boolean contains(String userName, String productId) {
        SavedBean savedBean = new SavedBean();
        savedBean.userName = userName;
        savedBean.productId = productId;
        return savedBeenList.contains(savedBean);
    }

    public void clear() {
        savedBeenList.clear();
    }

    private static class SavedBean {
        String userName;
        String productId;

        @Override
        public int hashCode() {
            // Equal pairs give equal hashes, as equals requires. Different pairs such as
            // ("ab","c") and ("a","bc") may also collide, which is allowed.
            return (userName + productId).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SavedBean)) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            SavedBean cmpObj = (SavedBean) obj;

            // A stored or probed null userName or productId throws NullPointerException here
            // instead of comparing as equal.
            return userName.equals(cmpObj.userName) && productId.equals(cmpObj.productId);

        }
    }
}
