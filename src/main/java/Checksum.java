/**
 * CRC-32 (IEEE 802.3, polynomial 0xEDB88320 reflected), table driven.
 * Gives the same values as java.util.zip.CRC32, which CLDC does not have.
 */
public class Checksum {

    private static int[] table;

    /** Running register, kept inverted as in the standard algorithm. */
    private int crc;

    public Checksum() {
        if (table == null) {
            int[] t = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) != 0) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                t[n] = c;
            }
            table = t;
        }
        reset();
    }

    /** Starts a new checksum. */
    public void reset() {
        crc = 0xFFFFFFFF;
    }

    /** Adds the whole array to the checksum. */
    public void update(byte[] data) {
        int c = crc;
        for (int i = 0; i < data.length; i++) {
            c = table[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }
        crc = c;
    }

    /** The CRC-32 of the bytes since the last reset, 0 .. 2^32-1. */
    public long getValue() {
        return (~crc) & 0xFFFFFFFFL;
    }
}
