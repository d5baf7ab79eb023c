/*
 * Stand-in for Realm (io.realm.Realm), whose library needs native code that a desktop JVM can't
 * load: an in-process object store. Each configuration name is one store, kept as JSON in the
 * app's files folder and written at the end of every transaction. Objects that queries return are
 * the stored ones, so changing them inside a transaction changes the store.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> open = new HashMap<>();
    private static final Gson gson = new Gson();

    private final File file;
    private final Map<String, List<Object>> tables = new LinkedHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(File file) {
        this.file = file;
        if (!file.exists()) return;
        try (Reader reader = new FileReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : json.entrySet()) {
                Class<?> type = Class.forName(table.getKey());
                List<Object> rows = new ArrayList<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) rows.add(gson.fromJson(row, type));
                tables.put(table.getKey(), rows);
            }
        } catch (Exception e) {
            // An unreadable file is dropped, as deleteRealmIfMigrationNeeded would.
            tables.clear();
        }
    }

    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        if (context != app) open.clear();
        context = app;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (context == null) throw new IllegalStateException("Call Realm.init(Context) first");
        // One instance per name serves every thread here, whereas Realm gives each thread its own
        // instance.
        Realm realm = open.get(configuration.name);
        if (realm == null) {
            realm = new Realm(new File(context.getFilesDir(), configuration.name));
            open.put(configuration.name, realm);
        }
        return realm;
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (this) {
            // If the transaction throws, save is skipped, but the changes it made stay in memory
            // and reach the file at the next save; Realm cancels the transaction instead.
            transaction.execute(this);
            save();
        }
    }

    /** Stores copies of the objects; one whose @PrimaryKey value is stored already replaces it. */
    public synchronized void insertOrUpdate(Collection<? extends RealmObject> objects) {
        // No write transaction is needed here, and nothing is saved until the next
        // executeTransaction; Realm throws when this is called outside one.
        for (RealmObject object : objects) {
            List<Object> rows = table(object.getClass());
            Field key = primaryKey(object.getClass());
            Object copy = copy(object);
            int at = -1;
            if (key != null) {
                for (int i = 0; i < rows.size() && at < 0; i++) {
                    if (String.valueOf(read(key, rows.get(i))).equals(String.valueOf(read(key, object)))) at = i;
                }
            }
            if (at >= 0) rows.set(at, copy);
            else rows.add(copy);
        }
    }

    /** Detached copies: changing them leaves the store as it is. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copy(object));
        return copies;
    }

    /**
     * Instances stay cached in open for the life of the process; Realm counts its instances and
     * closes them.
     */
    public void close() {
    }

    synchronized <E> List<E> objects(Class<E> type) {
        List<E> found = new ArrayList<>();
        // Rows are returned as they are, so setting a field outside a transaction changes the
        // store without error; Realm throws in that case.
        for (Object row : table(type)) found.add(type.cast(row));
        return found;
    }

    synchronized boolean delete(Class<?> type, Collection<?> objects) {
        List<Object> rows = table(type);
        return rows.removeIf(row -> objects.stream().anyMatch(o -> o == row));
    }

    private List<Object> table(Class<?> type) {
        return tables.computeIfAbsent(type.getName(), k -> new ArrayList<>());
    }

    private void save() {
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(tables, writer);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
