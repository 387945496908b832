package com.base.event;

/**
 * Posted once a minute, on each time tick.
 */
public class UpdateTimeEvent {
}
