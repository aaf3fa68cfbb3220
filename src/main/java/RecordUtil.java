/*
 * Static helpers that keep one byte record per RMS record store, pack big-endian shorts and ints
 * into byte arrays, cut UTF-8 text to a byte budget and skip stream bytes. The store methods
 * swallow every exception, so callers get no error signal beyond loadRecord returning null.
 * readInt reverses both writeInt and toBytes.
 */
import javax.microedition.rms.RecordStore;

public class RecordUtil {
    public static int limit = 100;

    /**
     * Creates the store if needed and keeps its data in record 1: an existing store has that
     * record overwritten, while a new one gets its first added record, which RMS numbers 1.
     */
    public static void saveRecord(String r, byte[] buffer, int startIndex, int length) {
        RecordStore recordStore = null;
        try {
            recordStore = recordStore.openRecordStore(r, true);

            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, buffer, startIndex, length);
            } else {
                recordStore.addRecord(buffer, startIndex, length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (Exception rmse) {
            }
        }
    }

    /**
     * Returns record 1, or null when the store is empty or any step fails; the open call creates
     * an empty store for an unknown name.
     */
    public static byte[] loadRecord(String r) {
        RecordStore recordStore = null;
        byte[] data = null;
        try {
            recordStore = recordStore.openRecordStore(r, true);

            data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (Exception rmse) {
            }
        }
        return data;
    }

    public static void deleteRecord(String r) {
        try {
            RecordStore.deleteRecordStore(r);
        } catch (Exception rmse) {
        }
    }

    public static boolean isSet(int i) {
        return false;
    }


    /**
     * Reads a byte as 0 to 255, so -1 gives 255.
     */
    public static int unsignedByte(byte b) {
        return b < 0 ? b + 256 : b;
    }

    public static void copyBytes(byte[] a, int startIndex, byte[] b) {
        // Copies until either array runs out; a startIndex at or past a's end copies nothing.
        for (int i = 0; startIndex < a.length && i < b.length; ) {
            a[startIndex++] = b[i++];
        }
    }

    /**
     * Stores the high byte first: 0x1234 at index i puts 0x12 at i and 0x34 at i + 1.
     */
    public static void writeShort(byte[] b, int index, short value) {
        b[0 + index] = ((byte) (value >> 8));
        b[1 + index] = ((byte) (value & 255));
    }

    /**
     * Sign-extends, so bytes 0xFF 0xFE read back as -2, while readUnsignedShort gives 65534.
     */
    public static short readShort(byte[] b, int index) {
        return ((short) (((b[0 + index] & 0xFF) << 8)
                | (b[1 + index] & 0xFF)));
    }

    public static void writeInt(byte[] b, int index, int value) {
        // The shift is arithmetic, but the byte cast keeps only the low 8 bits, so negative values
        // round-trip through readInt.
        b[0 + index] = ((byte) ((value & 0xFF000000) >> 24));
        b[1 + index] = ((byte) ((value & 0xFF0000) >> 16));
        b[2 + index] = ((byte) ((value & 0xFF00) >> 8));
        b[3 + index] = ((byte) (value & 0xFF));
    }

    /**
     * Keeps only the low 16 bits: 70000 (0x11170) is written as 0x11, 0x70.
     */
    public static void writeInt16(byte[] b, int index, int value) {
        b[0 + index] = ((byte) ((value & 0xFF00) >> 8));
        b[1 + index] = ((byte) (value & 0xFF));
    }

    public static int readInt(byte[] b, int i) {
        return (((b[0 + i] & 0xFF) << 24)
                | ((b[1 + i] & 0xFF) << 16)
                | ((b[2 + i] & 0xFF) << 8)
                | (b[3 + i] & 0xFF));
    }

    public static int readUnsignedShort(byte[] b, int index) {
        return ((b[0 + index] & 0xFF) << 8) | (b[1 + index] & 0xFF);
    }

    public static byte[] toBytes(int i) {
        byte[] b = new byte[4];
        b[3] = ((byte) (i & 0xFF));
        b[2] = ((byte) ((i & 0xFF00) >> 8));
        b[1] = ((byte) ((i & 0xFF0000) >> 16));
        b[0] = ((byte) ((i & 0xFF000000) >> 24));
        return b;
    }

    /**
     * Repeated multiplication: b of 0 or less gives 1, and large results wrap like int arithmetic;
     * power(2, 10) is 1024.
     */
    public static int power(int a, int b) {
        int r = 1;
        for (int i = 0; i < b; i++) {
            r *= a;
        }
        return r;
    }

    /**
     * Cuts s to at most size UTF-8 bytes. "aé" is 61 C3 A9, and size 2 lands on A9, steps back to
     * 1 and returns "a". A size above the byte length returns the whole string, decoded again.
     */
    public static String truncateUtf8(String s, int size) {
        byte[] bytes = null;
        String str = null;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Exception e) {
        }

        if (size > bytes.length) {
            try {
                str = new String(bytes, "UTF-8");
            } catch (Exception e) {
            }
            return str;
        }

        // a character whose bytes the cut would split is left out whole: its later bytes are 10xxxxxx
        int byteSize = size;
        while (byteSize < bytes.length && (bytes[byteSize] & 0xC0) == 0x80) {
            byteSize--;
        }
        byte[] bRes = new byte[byteSize];
        System.arraycopy(bytes, 0, bRes, 0, byteSize);
        try {
            str = new String(bRes, "UTF-8");
        } catch (Exception e) {
        }

        return str;
    }

    /** skips n bytes: a resource stream of the host may skip fewer at a time (only what its buffer holds) */
    public static void skipFully(java.io.InputStream in, long n) throws java.io.IOException {
        // When skip makes no progress, a single read advances one byte, and end of stream ends the
        // loop early; skipping 10 with skips of 4 and then 0 leaves 5 after the fallback read.
        while (n > 0) {
            long k = in.skip(n);
            if (k < 1 && in.read() < 0)
                return;
            n -= k < 1 ? 1 : k;
        }
    }
}
