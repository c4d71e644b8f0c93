/*
 * Checks that EntityQuery records its with and without calls in call order and keeps duplicates.
 * Velocity appears twice in mustHave, and Position sits in both lists without either call removing
 * it from the other.
 */
package com.cleanroommc.kirino.ecs.entity;

import com.cleanroommc.kirino.ecs.component.CleanComponent;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EntityQueryTest {

    interface Position extends CleanComponent {}

    interface Velocity extends CleanComponent {}

    @Test
    void keepsBothListsInCallOrder() {
        EntityQuery query = EntityQuery.query().with(Velocity.class).without(Position.class).with(Position.class).with(Velocity.class);
        assertEquals(List.of(Velocity.class, Position.class, Velocity.class), query.mustHave);
        assertEquals(List.of(Position.class), query.mustNotHave);
    }
}
