package com.cyralia.onepulse.events;

/**
 * Posted after a link was opened in the browser.
 */
public class OnLinkClickedEvent {
}
