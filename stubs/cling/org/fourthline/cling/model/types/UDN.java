/*
 * Stand-in for Cling's UDN (org.fourthline.cling, not served by any registry): a device's unique
 * device name, printed as "uuid:<identifier>".
 */
package org.fourthline.cling.model.types;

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
}
