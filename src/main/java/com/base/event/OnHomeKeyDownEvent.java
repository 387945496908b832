package com.base.event;

/**
 * Posted when the Home key sends the app to the background.
 */
public class OnHomeKeyDownEvent {
}
