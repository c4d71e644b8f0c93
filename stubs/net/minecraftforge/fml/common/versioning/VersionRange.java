// Stand-in for the loader's version ranges, handed on to Maven's, which use the same spec.
package net.minecraftforge.fml.common.versioning;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class VersionRange {

    private final org.apache.maven.artifact.versioning.VersionRange range;

    private VersionRange(org.apache.maven.artifact.versioning.VersionRange range) {
        this.range = range;
    }

    public static VersionRange createFromVersionSpec(String spec) throws InvalidVersionSpecificationException {
        try {
            return new VersionRange(org.apache.maven.artifact.versioning.VersionRange.createFromVersionSpec(spec));
        } catch (org.apache.maven.artifact.versioning.InvalidVersionSpecificationException e) {
            throw new InvalidVersionSpecificationException(e.getMessage());
        }
    }

    /**
     * Takes a String here; FML's VersionRange.containsVersion takes an ArtifactVersion.
     */
    public boolean containsVersion(String version) {
        return this.range.containsVersion(new DefaultArtifactVersion(version));
    }
}
