package org.fourthline.cling.model.types;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.model.types.UDN (not served): a unique device
 * name, "uuid:" followed by its identifier.
 */
public class UDN {

    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public String toString() {
        return "uuid:" + identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }
}
