package lorlerel.util;

/**
 * A present mod as {@link FermiumJarScanner} reports it.
 */
public record ModInfo(String modId, String version, String name) {
}
