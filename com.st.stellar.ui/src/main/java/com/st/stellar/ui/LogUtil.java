package com.st.stellar.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Writes to this bundle's log, which the IDE keeps in <workspace>/.metadata/.log.
 */
public class LogUtil {

    /**
     * Resolved from the bundle that holds LogUtil, so entries carry that bundle's id.
     */
    private static final ILog LOG = Platform.getLog(LogUtil.class);

    public static void info(String message) {
        LOG.info(message);
    }

    public static void error(CoreException e) {
        LOG.error(e.getMessage(), e);
    }
}
