package com.dalnorix.kork;

/**
 * A presenter that follows the life cycle of the view that holds it.
 */
public interface IPresenter {
    void onCreate();

    void onCreateView();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void destroy();
}
