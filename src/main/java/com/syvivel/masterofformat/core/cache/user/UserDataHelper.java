/*
 * A static observer list for the signed-in user. addObserver sends the cached user straight away,
 * and UserCache.setUser calls notifyObservers on each change. Because notifying walks a copy of
 * the list, an observer may remove itself from inside update.
 */
package com.syvivel.masterofformat.core.cache.user;

import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered observers about the signed-in user: once when added, then on every change
 * until removed.
 */
public class UserDataHelper {

    /**
     * A plain list that allows duplicates, so adding the same observer twice gets it notified
     * twice.
     */
    private static final List<UserObserver> observers = new ArrayList<>();

    public static void addObserver(UserObserver observer) {
        observers.add(observer);
        observer.update(UserCache.getUser());
    }

    public static void removeObserver(UserObserver observer) {
        observers.remove(observer);
    }

    static void notifyObservers(MusicEditorUserEntity user) {
        // Iterating a copy lets update() add or remove observers without a
        // ConcurrentModificationException.
        for (UserObserver observer : new ArrayList<>(observers)) {
            observer.update(user);
        }
    }

    public static abstract class UserObserver {
        protected abstract void update(MusicEditorUserEntity user);
    }
}
