/*
 * An immutable value object that pairs a name and a value with a request type, with equality and
 * hashing over all three fields.
 */
package app.secure;

public class KeyReference {
    private final String name;
    private final String value;
    private final HttpClient.RequestType type;

    public KeyReference(String name, String value, HttpClient.RequestType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public HttpClient.RequestType getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a base-class instance.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        KeyReference that = (KeyReference) other;
        if (this.name != null) {
            if (!this.name.equals(that.name)) {
                return false;
            }
        } else if (that.name != null) {
            return false;
        }
        // The request type is compared by identity, not with equals.
        if (this.type != that.type) {
            return false;
        }
        if (this.value != null) {
            if (!this.value.equals(that.value)) {
                return false;
            }
        } else if (that.value != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the name, value and type hashes with multiplier 31, and a null field counts as
        // 0; for example, with all three fields null the result is ((0*31)+0)*31+0 = 0.
        return ((((this.name != null ? this.name.hashCode() : 0) * 31) + (this.value != null ? this.value.hashCode() : 0)) * 31) + (this.type != null ? this.type.hashCode() : 0);
    }
}
