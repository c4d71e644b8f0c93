/*
 * Collects two lists of component classes through chained with and without calls: one list of
 * classes an entity must have, and one of classes it must not have. Instances come only from the
 * package-level query factory.
 */
package com.cleanroommc.kirino.ecs.entity;

import com.cleanroommc.anone.value.CanIgnoreReturnValue;
import com.cleanroommc.kirino.ecs.component.CleanComponent;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.NonNull;

public final class EntityQuery {

    final List<Class<? extends CleanComponent>> mustHave = new ArrayList<>();
    final List<Class<? extends CleanComponent>> mustNotHave = new ArrayList<>();

    private EntityQuery() {
    }

    static @NonNull EntityQuery query() {
        return new EntityQuery();
    }

    @CanIgnoreReturnValue
    public @NonNull EntityQuery with(@NonNull Class<? extends CleanComponent> component) {
        // Appends without checking for duplicates. Adding the same class twice stores it twice,
        // and nothing stops a class from being in both lists.
        this.mustHave.add(component);
        return this;
    }

    @CanIgnoreReturnValue
    public @NonNull EntityQuery without(@NonNull Class<? extends CleanComponent> component) {
        this.mustNotHave.add(component);
        return this;
    }
}
