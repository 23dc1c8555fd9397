package com.dalnorix.kork;

/**
 * A view that a presenter drives.
 */
public interface IView {
    void showLoading();

    void hideLoading();

    boolean isAlive();

    boolean isShown();

    void showMessage(String message);

    void setPresenter(IPresenter presenter);

    void onSurfaceDestroyed();
}
