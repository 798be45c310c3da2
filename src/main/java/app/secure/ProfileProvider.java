/*
 * Supplies a Transceiver profile; implementations must never return null.
 */
package app.secure;

import org.jetbrains.annotations.NotNull;

public interface ProfileProvider {
    @NotNull
    Transceiver getProfile();
}
