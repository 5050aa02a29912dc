package dev.sollenix.gradeway.artifact;

import java.nio.file.Path;

import org.jspecify.annotations.NonNull;

/**
 * Injects artifacts for a build tool.
 */
public interface ArtifactInjector {

    /**
     * Injects the artifact at the given path.
     *
     * @param pathToArtifact path to the artifact
     * @return {@code true} if the artifact has been successfully injected, otherwise {@code false}
     */
    boolean inject(@NonNull Path pathToArtifact);
}
