/*
 * Stand-in for Realm's RealmResults: the objects a query found, which can be deleted from the store.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;
    private final Class<E> type;

    RealmResults(Realm realm, Class<E> type, List<E> found) {
        // The list is copied once here; Realm's results follow later writes.
        super(found);
        this.realm = realm;
        this.type = type;
    }

    public boolean deleteAllFromRealm() {
        boolean removed = realm.delete(type, this);
        clear();
        return removed;
    }
}
