package com.belrevex.mobile.core.event.api;

/**
 * Delivers an event to whoever listens for it.
 */
public interface IEventRouter {
	void routeEvent(Object event);
}
