/*
 * Callback that receives a reader, an opening type and a deferrable flag.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import org.jetbrains.annotations.NotNull;

public interface OpeningHandler {
	void run(@NotNull Reader reader, @NotNull OpeningType type, boolean deferrable);
}
