/*
 * Stand-in for the server library's EventChannel: the client's in-process
 * channel of server events.
 */
package com.netbotz.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;

import com.obmenix.isxc.logging.Logger;

public final class EventChannel {

    private static final EventChannel INSTANCE = new EventChannel();
    private static final String HANDLER = "handleEventChannel"; //$NON-NLS-1$

    private final List<EventChannelListener> listeners = new CopyOnWriteArrayList<>();

    private EventChannel() {
    }

    public static EventChannel getInstance() {
        return INSTANCE;
    }

    public void subscribe(EventChannelListener listener) {
        listeners.add(listener);
    }

    public void unsubscribe(EventChannelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the event to every listener that has a handleEventChannel method
     * for its type, on the UI thread as the client's channel does.
     */
    public void send(Object event) {
        Runnable delivery = () -> {
            for (EventChannelListener listener : listeners) {
                deliver(listener, event);
            }
        };
        if (Display.getCurrent() != null) {
            delivery.run();
        } else {
            Display.getDefault().asyncExec(delivery);
        }
    }

    private static void deliver(EventChannelListener listener, Object event) {
        for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(HANDLER) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.getInstance().logError("event delivery failed", e); //$NON-NLS-1$
                    }
                    return;
                }
            }
        }
    }
}
