package app.secure

import com.assaabloy.mobilekeys.api.tsm.Environment
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Helper to obtain a set of known environments.
 */
class EnvironmentProfile : HttpClient {

    /**
     * Creates a EnvironmentProfile holding only the given environment.
     *
     * @param environment The single environment
     */
    constructor(environment: Environment) : super(listOf(environment)) {
    }

    /**
     * Creates a EnvironmentProfile holding the default environments.
     */
    constructor() : super(InvitationEnvironment.ENVIRONMENTS) {
    }

    constructor(`is`: Int, previews: Int, sends: Int) : super(
        InvitationEnvironment.ENVIRONMENTS,
        `is`,
        previews,
        sends,
        false
    )

    private val logger: Logger = LoggerFactory.getLogger(EnvironmentProfile::class.java)!!

    companion object {
        @JvmField
        val ENVIRONMENT_LABEL: String = StringDecoder.decodeTwoKeys("", '\u00c0', '\u0000')
    }
}
