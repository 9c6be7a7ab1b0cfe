package com.cyralia.onepulse.events;

/**
 * Posted when the groups page is selected, so the groups screen re-reads its bar settings.
 */
public class CheckGroupsBarPreferences {
}
