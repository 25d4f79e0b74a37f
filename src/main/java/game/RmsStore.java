package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A string-keyed byte store over one RecordStore. Each record holds its key (writeUTF) followed by
 * the value bytes. The store is opened and closed on every call, so each write is kept across
 * MIDlet restarts.
 */
public final class RmsStore {

    private String name;    // RecordStore name

    /**
     * @param name     RecordStore name
     * @param capacity expected number of keys (not enforced)
     * @param flag     unused
     */
    public RmsStore(String name, int capacity, byte flag) {
        this.name = name;
    }

    /**
     * Returns the value stored under key, or null when there is none or on any error.
     */
    public final byte[] load(String key) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            int id = find(rs, key);
            if (id < 0)
                return null;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            in.readUTF();
            byte[] data = new byte[in.available()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    /**
     * Stores data under key, replacing any earlier value.
     */
    public final void save(String key, byte[] data) throws Exception {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.write(data);
            byte[] rec = bytes.toByteArray();
            int id = find(rs, key);
            if (id < 0)
                rs.addRecord(rec, 0, rec.length);
            else
                rs.setRecord(id, rec, 0, rec.length);
        } finally {
            close(rs);
        }
    }

    /** Returns the id of the record holding key, or -1. */
    private static int find(RecordStore rs, String key) throws Exception {
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        try {
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                byte[] rec = rs.getRecord(id);
                if (rec != null && new DataInputStream(new ByteArrayInputStream(rec)).readUTF().equals(key))
                    return id;
            }
        } finally {
            e.destroy();
        }
        return -1;
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null)
                rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
