// Stand-in for the loader's error for a malformed version range.
package net.minecraftforge.fml.common.versioning;

public class InvalidVersionSpecificationException extends Exception {

    public InvalidVersionSpecificationException(String message) {
        super(message);
    }
}
