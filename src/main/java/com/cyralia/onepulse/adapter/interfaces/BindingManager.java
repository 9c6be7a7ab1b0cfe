package com.cyralia.onepulse.adapter.interfaces;

/**
 * Implemented by view holders that fill their views from one item of type T.
 */
public interface BindingManager<T> {
    void bindContent(T content);
}
