/*
 * Stand-in for Realm's RealmQuery: finds every stored object of one class.
 */
package io.realm;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> type;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, type, realm.objects(type));
    }
}
