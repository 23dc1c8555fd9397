/*
 * Common show, close, visibility and orientation hooks for player panels.
 */
package com.dalnorix.kork.player.controller;

public interface Displayable {
    void changeOrientation();
    boolean isShown();
    void show();
    void close();
}
