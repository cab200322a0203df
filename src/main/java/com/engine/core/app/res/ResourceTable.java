package com.engine.core.app.res;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The files of the JAR the game reads, each with its length in bytes.
 */
public final class ResourceTable {
    private Hashtable lengths = new Hashtable();

    /**
     * Takes a table of rows of columns entries: a file name, then its length; other columns are
     * skipped.
     */
    public final void load(int columns, String[] table) {
        for (int i = 0; i + 1 < table.length; i += columns) {
            lengths.put(table[i], Integer.valueOf(table[i + 1]));
        }
    }

    public final boolean contains(String name) {
        return lengths.containsKey(name);
    }

    /**
     * Reads exactly the listed number of bytes of /name from the JAR.
     */
    public final byte[] read(String name) throws IOException {
        byte[] data = new byte[((Integer) lengths.get(name)).intValue()];
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("missing resource /" + name);
        }
        DataInputStream stream = new DataInputStream(in);
        try {
            stream.readFully(data);
        } finally {
            stream.close();
        }
        return data;
    }
}
