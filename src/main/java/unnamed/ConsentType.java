/*
 * Lists the kinds of ad consent. UNKNOWN stands until a choice is stored.
 */
package unnamed;

/**
 * The kind of ads the user agreed to; UNKNOWN while no choice is made.
 */
public enum ConsentType {
    UNKNOWN,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    AUTOMATIC_PERSONAL_CONSENT;

    /**
     * Both personal kinds count; UNKNOWN and NON_PERSONAL_CONSENT_ONLY do not.
     */
    public boolean isPersonal() {
        return this == PERSONAL_CONSENT || this == AUTOMATIC_PERSONAL_CONSENT;
    }
}
