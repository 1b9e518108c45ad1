/*
 * Every put and get goes through write and read, which map the key to a file name and hold one
 * static lock around the file work. Strings become UTF-8 bytes and Serializable values become
 * Java-serialized bytes before write; the get methods decode the same bytes back. I/O failures
 * never reach the caller: writes print the error and reads return null.
 */
package com.obroro.xiaoyi.pref;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Key/value store kept in files under the app's files dir, one file a key: strings as UTF-8
 * text, byte arrays as they are, other values serialized. getAsString reads any entry as text,
 * so it is non-null for every stored key; getAsObject gives an entry saved as text back as a
 * String. Putting a null value removes the key.
 */
public class ACache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Static rather than per instance, because get builds a new ACache on each call and all
     * instances share the same directory.
     */
    private static final Object LOCK = new Object();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * Instances are not cached. Creating one is cheap because the constructor touches no files.
     */
    public static ACache get(Context context) {
        return new ACache(new File(context.getFilesDir(), "ACache"));
    }

    public void put(String key, String value) {
        write(key, value == null ? null : value.getBytes(UTF_8));
    }

    public void put(String key, byte[] value) {
        write(key, value);
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            write(key, null);
            return;
        }
        // The whole value is serialized in memory first, so a serialization failure returns before
        // write and leaves any earlier entry for the key untouched.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        write(key, bytes.toByteArray());
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF_8);
    }

    public byte[] getAsBinary(String key) {
        return read(key);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream in;
        // ObjectInputStream reads the stream header in its constructor; bytes that lack the header
        // raise StreamCorruptedException here.
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
        } catch (StreamCorruptedException e) {
            // saved as text
            return new String(data, UTF_8);
        } catch (IOException e) {
            return null;
        }
        try {
            // A class that is missing, or no longer matches the saved form, shows up here as an
            // exception, and the method returns null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void remove(String key) {
        synchronized (LOCK) {
            file(key).delete();
        }
    }

    private void write(String key, byte[] data) {
        synchronized (LOCK) {
            if (data == null) {
                file(key).delete();
                return;
            }
            // Creates the directory on the first write, since neither get nor the constructor
            // creates it.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file(key))) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] read(String key) {
        synchronized (LOCK) {
            File f = file(key);
            if (!f.exists()) {
                return null;
            }
            try (InputStream in = new FileInputStream(f)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // The loop ends when read returns -1; a 10000-byte file is copied in chunks of
                // 4096, 4096 and 1808 bytes.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }

    private File file(String key) {
        try {
            // URL-encoding stops a key from naming a subdirectory or an illegal file; for example,
            // the key a/b c becomes the file a%2Fb+c.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
