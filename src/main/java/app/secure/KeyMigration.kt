package app.secure

/** Moves credentials from older stores to the current one; run as a transaction. */
interface KeyMigration : TransactionProvider {

    fun migrate(): MigrationOutcome

    override fun fetchTransaction(): Switchable = migrate()
}

typealias MigrationOutcome = Switchable
