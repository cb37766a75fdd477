package za.co.rallalia.plugins.telematics.shared.enums;

/**
 * label matches MelneBex.PREF_ACTIVE_SDK_VAL, so change both together.
 */
public enum ProviderCode {
    DQ("MelneBex");

    public final String label;

    private ProviderCode(String label) {
        this.label = label;
    }
}
