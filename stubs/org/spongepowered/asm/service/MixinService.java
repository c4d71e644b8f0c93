// Stand-in for Mixin's service: only its loggers, handed on to slf4j.
package org.spongepowered.asm.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.ILogger;

public final class MixinService {

    private static final MixinService SERVICE = new MixinService();

    private MixinService() {}

    /**
     * Returns this holder itself, while Mixin's getService returns the IMixinService it located at
     * startup.
     */
    public static MixinService getService() {
        return SERVICE;
    }

    public ILogger getLogger(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        return new ILogger() {

            @Override
            public void debug(String message, Object... params) {
                logger.debug(message, params);
            }

            @Override
            public void info(String message, Object... params) {
                logger.info(message, params);
            }

            @Override
            public void warn(String message, Object... params) {
                logger.warn(message, params);
            }

            @Override
            public void error(String message, Object... params) {
                logger.error(message, params);
            }
        };
    }
}
