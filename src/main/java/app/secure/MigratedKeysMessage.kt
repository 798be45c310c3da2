package app.secure

/** The analytics event that names the credential stores whose keys were moved. */
class MigratedKeysMessage(stores: List<String>) : EventParams(AnalyticsEvent.Kind.LIST, "migrated" to stores)
