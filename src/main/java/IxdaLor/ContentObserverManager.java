package IxdaLor;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The observers and caches of the plugin providers' uris, kept by the plugin manager in place of
 * the system's content service. A change reaches the observers registered on its uri, on a
 * descendant of it, and on an ancestor of it when they asked for descendants.
 */
public class ContentObserverManager {
    public final ContentObserverManager observerRegistry = this;
    private final List<Registration> registrations = new ArrayList<Registration>();
    private final Map<String, Bundle> caches = new HashMap<String, Bundle>();

    public synchronized void registerObserver(Uri uri, boolean notifyForDescendants, IObserverCallback observer, int userId) {
        registrations.add(new Registration(uri, notifyForDescendants, observer, userId));
    }

    public synchronized void unregisterObserver(IObserverCallback observer) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (it.next().observer == observer) {
                it.remove();
            }
        }
    }

    /**
     * The observer that made the change hears of it, as its own change, only when it wants to;
     * observers are called outside the lock.
     */
    public void notifyChange(Uri uri, IObserverCallback origin, Boolean observerWantsSelf, int flags, int userId) {
        List<Registration> matched = new ArrayList<Registration>();
        synchronized (this) {
            for (Registration r : registrations) {
                if (r.matches(uri) && (r.observer != origin || Boolean.TRUE.equals(observerWantsSelf))) {
                    matched.add(r);
                }
            }
        }
        for (Registration r : matched) {
            try {
                r.observer.onChange(r.observer == origin, uri, r.userId);
            } catch (RemoteException e) {
                unregisterObserver(r.observer);
            }
        }
    }

    public synchronized Bundle getCache(String packageName, Uri key, int userId) {
        return caches.get(userId + "/" + packageName + "/" + key);
    }

    public synchronized void putCache(String packageName, Uri key, Bundle value, int userId) {
        if (value == null) {
            caches.remove(userId + "/" + packageName + "/" + key);
        } else {
            caches.put(userId + "/" + packageName + "/" + key, value);
        }
    }

    private static final class Registration {
        final Uri uri;
        final boolean notifyForDescendants;
        final IObserverCallback observer;
        final int userId;

        Registration(Uri uri, boolean notifyForDescendants, IObserverCallback observer, int userId) {
            this.uri = uri;
            this.notifyForDescendants = notifyForDescendants;
            this.observer = observer;
            this.userId = userId;
        }

        boolean matches(Uri changed) {
            if (!TextUtils.equals(uri.getAuthority(), changed.getAuthority())) {
                return false;
            }
            List<String> own = uri.getPathSegments();
            List<String> other = changed.getPathSegments();
            int common = Math.min(own.size(), other.size());
            return own.subList(0, common).equals(other.subList(0, common))
                    && (own.size() >= other.size() || notifyForDescendants);
        }
    }
}
