package bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus. Objects register themselves; a posted event goes to each of their public
 * methods annotated with {@link Subscribe} whose single parameter type the event is an instance
 * of. Events are delivered on the main thread: at once when posted there, otherwise posted to the
 * main looper. An object that unregisters before delivery does not receive the event.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus INSTANCE = new EventBus();

    /** Registered subscribers in registration order, each with its subscriber methods. */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    /** Subscriber methods by class, found once per class. */
    private final Map<Class<?>, List<Method>> methodCache = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /** Same instance as {@link #getInstance()}. */
    public static EventBus getDefault() {
        return INSTANCE;
    }

    /** Registering an object twice has no further effect. */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Method> methods = findMethods(subscriber.getClass());
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) {
                subscribers.put(subscriber, methods);
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            subscribers.remove(subscriber);
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscriber != null && subscribers.containsKey(subscriber);
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    }

    private void dispatch(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object subscriber : targets) {
            List<Method> methods;
            synchronized (this) {
                // A subscriber removed by an earlier receiver of this event is skipped.
                methods = subscribers.get(subscriber);
            }
            if (methods == null) {
                continue;
            }
            for (Method method : methods) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    invoke(method, subscriber, event);
                }
            }
        }
    }

    private void invoke(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }

    /** The class's @Subscribe methods, its superclasses' included (stops at framework classes). */
    private synchronized List<Method> findMethods(Class<?> type) {
        List<Method> cached = methodCache.get(type);
        if (cached != null) {
            return cached;
        }
        List<Method> methods = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = type; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("@Subscribe method must be an instance method with one parameter: " + method);
                }
                // An override is called once, through the subclass's method.
                String signature = method.getName() + "(" + params[0].getName() + ")";
                if (seen.contains(signature)) {
                    continue;
                }
                seen.add(signature);
                method.setAccessible(true);
                methods.add(method);
            }
        }
        methodCache.put(type, methods);
        return methods;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }
}
