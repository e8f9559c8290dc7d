package ers.clock_pro.common;

/**
 * A mutable box, so that anonymous classes and other threads can share one value. The value is
 * volatile because worker threads poll it while callbacks set it.
 */
public class ReferenceObject {
	private volatile Object value;

	public ReferenceObject(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
