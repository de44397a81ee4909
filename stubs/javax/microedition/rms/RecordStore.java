/*
 * A small replacement of the J2ME porting layer on Android: a record store is kept in one file under
 * the app's files dir (int count, then per record int length + bytes), written through on every
 * change. Record ids start at 1.
 */
package javax.microedition.rms;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordStore {

    private static File dir;
    private static final HashMap<String, RecordStore> open = new HashMap<String, RecordStore>();

    private final File file;
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();

    private RecordStore(File file) {
        this.file = file;
    }

    /** Sets where the stores live (context.getFilesDir()) and forgets stores read before. */
    public static synchronized void init(Context context) {
        dir = context.getFilesDir();
        open.clear();
    }

    public static synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        RecordStore rs = open.get(name);
        if (rs == null) {
            rs = new RecordStore(new File(dir, name + ".rms"));
            if (rs.file.exists()) {
                rs.read();
            } else if (!create) {
                throw new RecordStoreException("no record store " + name);
            }
            open.put(name, rs);
        }
        return rs;
    }

    public synchronized int getNumRecords() {
        return records.size();
    }

    /** Adds a copy of the bytes; returns its id (the first is 1). */
    public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        records.add(copy(data, offset, numBytes));
        write();
        return records.size();
    }

    public synchronized void setRecord(int id, byte[] data, int offset, int numBytes) throws RecordStoreException {
        records.set(id - 1, copy(data, offset, numBytes));
        write();
    }

    /** A fresh array of exactly the record's length. */
    public synchronized byte[] getRecord(int id) {
        byte[] r = records.get(id - 1);
        return copy(r, 0, r.length);
    }

    public synchronized int getRecordSize(int id) {
        return records.get(id - 1).length;
    }

    /** Nothing to do (changes are already on disk); may be called any number of times. */
    public void closeRecordStore() {
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        byte[] r = new byte[numBytes];
        System.arraycopy(data, offset, r, 0, numBytes);
        return r;
    }

    private void read() throws RecordStoreException {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    byte[] r = new byte[in.readInt()];
                    in.readFully(r);
                    records.add(r);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }

    private void write() throws RecordStoreException {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeInt(records.size());
                for (byte[] r : records) {
                    out.writeInt(r.length);
                    out.write(r);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }
}
