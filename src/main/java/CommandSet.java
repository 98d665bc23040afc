import java.util.Vector;

/**
 * Growable list of objects (commands, widgets, text lines).
 */
public class CommandSet {
	private final Vector items = new Vector();

	public void add(Object o) {
		items.addElement(o);
	}

	public boolean remove(Object o) {
		return items.removeElement(o);
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	public int size() {
		return items.size();
	}

	public Object get(int index) {
		return items.elementAt(index);
	}

	/** Fills the given array with the elements and returns it. */
	public Object[] toArray(Object[] array) {
		items.copyInto(array);
		return array;
	}
}
