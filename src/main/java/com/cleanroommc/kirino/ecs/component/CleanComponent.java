package com.cleanroommc.kirino.ecs.component;

/**
 * The type every ECS component implements, so queries can name the components an entity has.
 */
public interface CleanComponent {
}
