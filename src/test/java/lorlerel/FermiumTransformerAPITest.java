/*
 * Checks that blocking a transformer only logs a warning. System.err is swapped for a buffer
 * around the call and restored in finally, and then the buffer must hold the warning.
 */
package lorlerel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FermiumTransformerAPITest {

    @Test
    void blockingOnlyWarns() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so the warning is in the buffer by the time it is checked.
        System.setErr(new PrintStream(out, true));
        try {
            FermiumTransformerAPI.blockTransformerFromClasses("some.Transformer", "a.B");
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString().contains("WARN MixinBooter - Ignoring request to block transformer some.Transformer, transformer blocking is not supported."), out.toString());
    }
}
