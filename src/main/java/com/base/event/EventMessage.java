package com.base.event;

/**
 * Carries nothing. The screens subscribe to it with empty handlers, and nothing posts it.
 */
public class EventMessage {
}
