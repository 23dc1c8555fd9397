/*
 * Common visibility contract implemented by the player overlay controllers.
 */
package com.dalnorix.kork.view.playerview;

interface IPlayerController {
    void show();

    void hide();

    boolean isShown();
}
