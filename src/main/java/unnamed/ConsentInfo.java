/*
 * Carries the consent type that is reported to a listener.
 */
package unnamed;

public class ConsentInfo {

    private final ConsentType type;

    public ConsentInfo(ConsentType type) {
        this.type = type;
    }

    public ConsentType getType() {
        return type;
    }
}
