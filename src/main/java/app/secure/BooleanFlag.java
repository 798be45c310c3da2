/*
 * A Switchable whose enabled state is fixed at construction, and whose release does nothing.
 */
package app.secure;

public class BooleanFlag implements Switchable {
	private final boolean value;

	public BooleanFlag(boolean value) {
		this.value = value;
	}

	@Override
	public void release() { }

	@Override
	public boolean isEnabled() {
		return value;
	}
}
