package com.cyralia.onepulse.events;

/**
 * A list item (a group, category or friend) was tapped.
 */
public class OpenListItemEvent<T> {

    private final T model;

    public OpenListItemEvent(T model) {
        this.model = model;
    }

    public T getModel() {
        return model;
    }
}
