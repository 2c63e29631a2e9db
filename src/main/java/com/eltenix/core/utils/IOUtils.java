/*
 * A file must be loaded with the same compressed setting it was saved with. Otherwise
 * deserializing fails and loadStorage returns a fresh object instead of the stored data.
 */
package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.logic.LegacyUserData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Java serialization into the app's private files, gzipped where asked. */
public class IOUtils {

    /** A new object where none is stored or it can't be read. */
    public static <T> T loadStorage(Context context, Class<T> type, String name,
                                    boolean compressed) {
        try {
            InputStream in = context.openFileInput(name);
            if (compressed) in = new GZIPInputStream(in);
            try (ObjectInputStream objects = new ObjectInputStream(in)) {
                // A file that holds another class makes cast throw ClassCastException, which also
                // falls to the catch and yields a new instance.
                return type.cast(objects.readObject());
            }
        } catch (Exception e) {
            try {
                // The fallback needs an accessible no-argument constructor; without one, loading
                // throws IllegalArgumentException.
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
    }

    public static void saveStorage(Context context, Object storage, String name,
                                   boolean compressed) throws IOException {
        // MODE_PRIVATE replaces any earlier contents. Closing the object stream also writes the
        // gzip trailer and closes the file.
        OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        if (compressed) out = new GZIPOutputStream(out);
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(storage);
        }
    }

    public static boolean isStorageExist(Context context, String name) {
        return context.getFileStreamPath(name).exists();
    }

    public static void deleteStorage(Context context, String name) {
        context.deleteFile(name);
    }

    public static LegacyUserData loadDataStorage(Context context) {
        // Legacy data is always read gzipped under the DataStorage name.
        return loadStorage(context, LegacyUserData.class, LegacyUserData.STORAGE_NAME, true);
    }
}
