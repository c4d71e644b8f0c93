// Stand-in for Mixin's logger: messages take {} placeholders, and a trailing Throwable is
// printed with its stack.
package org.spongepowered.asm.logging;

public interface ILogger {

    void debug(String message, Object... params);

    void info(String message, Object... params);

    void warn(String message, Object... params);

    void error(String message, Object... params);
}
