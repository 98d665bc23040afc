import java.util.Hashtable;

/**
 * A style: layout flags, spacing, decorations, the container view it asks for
 * and attributes under int keys.
 */
public class Attributes {
	public int layoutFlags; // item layout bits
	public int padLeft, padRight, padTop, padBottom;
	public int borderTop, borderLeft;
	public int insetLeft, insetRight, insetTop, insetBottom;
	public Drawable backdrop;
	public Decoration foreground;
	public String name;
	public String view; // class name of the BaseView a container with this style uses

	/**
	 * Keys are boxed, so set and get with the same int reach the same entry. A later set replaces
	 * the earlier value.
	 */
	private final Hashtable values = new Hashtable();

	public Attributes(String name, int layoutFlags) {
		this.name = name;
		this.layoutFlags = layoutFlags;
	}

	public Attributes set(int key, Object value) {
		values.put(new Integer(key), value);
		return this;
	}

	public Object getObject(int key) {
		return values.get(new Integer(key));
	}

	/**
	 * An absent key gives null. A value of another type makes the cast throw ClassCastException.
	 */
	public String getString(int key) {
		return (String) getObject(key);
	}

	public Integer getInteger(int key) {
		return (Integer) getObject(key);
	}
}
