package com.dalnorix.data.acquisition;

/**
 * A page as the app reports it: ready when shown, loaded when its data is in, leave when it goes.
 */
public interface ISTCPage {
    void pageReady();

    void pageLoaded();

    void pageLeave();
}
