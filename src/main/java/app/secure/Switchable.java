/*
 * Something that can be checked for being enabled and then released.
 */
package app.secure;

public interface Switchable {

	void release();

	boolean isEnabled();
}
