package app.secure;

import org.jetbrains.annotations.NotNull;

public interface ChannelListener {
    void onReady();
    void onMessage(@NotNull String message, int flags);
    void onStatus(@NotNull AppConfig.ProtocolKind status);
    void onResponse(@NotNull AppConfig response);
    void onAlert(@NotNull String identifier);
}
