/**
 * Adds kind, slot and size fields to SaveData; `capacity` copies `size`, 4.
 */
public class UnitConfig extends SaveData {
	byte kind = 0;
	int slot = 0;
	int sub = 0;
	int size = 4;
	int capacity = size;
}
