package app.secure;

import org.jetbrains.annotations.NotNull;

public interface CommandTransformer {
  @NotNull
  Iterable<AppConfig> transform(@NotNull Iterable<? extends AppConfig> appConfigs);
}
