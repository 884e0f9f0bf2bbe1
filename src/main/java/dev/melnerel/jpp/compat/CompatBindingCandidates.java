/*
 * Adapts the block classifier into the binding-candidate lookup. A position yields a candidate,
 * carrying its dimension and the binding kind's enum name, only when the classifier reports it
 * bindable with a non-null kind.
 */
package dev.melnerel.jpp.compat;

import dev.melnerel.jpp.item.BindingCandidateSource;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;

/**
 * Exposes {@link SourceClassifier} as a {@link BindingCandidateSource}.
 */
public final class CompatBindingCandidates {

    public static final BindingCandidateSource SOURCE = (level, pos) -> {
        // Classification needs a server level, so any client-side level gives no candidate.
        if (!(level instanceof ServerLevel serverLevel)) {
            return Optional.empty();
        }
        SourceClassifier.Classification classification = SourceClassifier.classify(serverLevel, pos);
        if (!classification.bindable() || classification.kind() == null) {
            return Optional.empty();
        }
        return Optional.of(new BindingCandidateSource.Candidate(
                pos,
                Optional.of(serverLevel.dimension()),
                classification.kind().name()));
    };

    private CompatBindingCandidates() {
    }
}
