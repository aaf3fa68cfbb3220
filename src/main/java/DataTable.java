/**
 * Holds parallel name, record and flag arrays plus an entry count.
 */
public class DataTable {
    char[][] names;
    byte[][] records;
    int count;
    byte[] flags;
}
