/*
 * Stand-in for Realm's io.realm.RealmObject (Realm needs native code that a desktop JVM can't
 * load): the base class of the stored models.
 */
package io.realm;

public abstract class RealmObject {
}
