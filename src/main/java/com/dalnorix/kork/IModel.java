package com.dalnorix.kork;

/**
 * A model that holds requests or data until it is destroyed.
 */
public interface IModel {
    void destroy();
}
