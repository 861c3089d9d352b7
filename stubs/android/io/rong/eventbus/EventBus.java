// Stand-in for the IM kit's event bus: post() hands the event to each registered subscriber's public onEvent(T) method whose T fits.
package io.rong.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Object s : subscribers) {
            for (Method m : s.getClass().getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                // Only methods named onEvent match, always on the posting thread. The library's
                // thread-mode variants such as onEventMainThread are never called here.
                if (!m.getName().equals("onEvent") || params.length != 1 || !params[0].isInstance(event)) continue;
                try {
                    m.invoke(s, event);
                } catch (InvocationTargetException e) {
                    // A subscriber's exception reaches the poster here, while the library by
                    // default logs it instead.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
