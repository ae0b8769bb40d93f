import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Item bag: a fixed number of slots, each holding an item id and a count.
 * An empty slot has id -1 and count 0. Slots are never compacted.
 */
public final class ItemBag {
	private final int[] ids;
	private final int[] counts;
	private final int maxStack;

	public ItemBag(int capacity, int maxStack) {
		this.ids = new int[capacity];
		this.counts = new int[capacity];
		this.maxStack = maxStack;
		clear();
	}

	/** Item id in the slot, or -1 when the slot is empty or out of range. */
	public int itemAt(int slot) {
		if (slot < 0 || slot >= ids.length) {
			return -1;
		}
		return ids[slot];
	}

	/** Number of units in the slot, 0 when the slot is empty or out of range. */
	public int countAt(int slot) {
		if (slot < 0 || slot >= ids.length || ids[slot] == -1) {
			return 0;
		}
		return counts[slot];
	}

	/**
	 * Adds one unit of the item: onto the first stack of that id that is not full,
	 * otherwise into the first empty slot. Returns false when there is no room.
	 */
	public boolean add(int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id && counts[i] < maxStack) {
				counts[i]++;
				return true;
			}
		}
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == -1) {
				ids[i] = id;
				counts[i] = 1;
				return true;
			}
		}
		return false;
	}

	/** Removes one unit from the slot; the slot becomes empty when its count reaches 0. */
	public void removeAt(int slot) {
		if (slot < 0 || slot >= ids.length || ids[slot] == -1) {
			return;
		}
		counts[slot]--;
		if (counts[slot] <= 0) {
			ids[slot] = -1;
			counts[slot] = 0;
		}
	}

	/** First slot holding the item id, or -1. */
	public int findSlot(int id) {
		if (id < 0) {
			return -1;
		}
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	public void clear() {
		for (int i = 0; i < ids.length; i++) {
			ids[i] = -1;
			counts[i] = 0;
		}
	}

	/** Serialises every slot as (short id, byte count). */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(ids.length * 3);
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < ids.length; i++) {
			out.writeShort(ids[i]);
			out.writeByte(counts[i]);
		}
		out.close();
		return bytes.toByteArray();
	}

	/** Restores the slots written by toBytes. */
	public void fromBytes(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		for (int i = 0; i < ids.length; i++) {
			ids[i] = in.readShort();
			counts[i] = in.readUnsignedByte();
		}
		in.close();
	}
}
