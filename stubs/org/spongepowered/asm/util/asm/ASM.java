// Stand-in for Mixin's ASM settings.
package org.spongepowered.asm.util.asm;

import org.objectweb.asm.Opcodes;

public final class ASM {

    /**
     * Fixed here, whereas Mixin detects the ASM API level at runtime.
     */
    public static final int API_VERSION = Opcodes.ASM9;

    private ASM() {}
}
