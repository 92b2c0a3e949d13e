/*
 * Stand-in for the server library's EventChannelListener.
 */
package com.netbotz.event;

/**
 * A marker: the channel hands each event to the listener's methods named
 * handleEventChannel whose one parameter takes the event.
 */
public interface EventChannelListener {
}
