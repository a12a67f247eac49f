/*
 * Marks a consent type as the answer the user has just given.
 */
package unnamed;

/**
 * The consent the user has just chosen.
 */
public class ConsentStatus extends ConsentInfo {

    public ConsentStatus(ConsentType type) {
        super(type);
    }
}
