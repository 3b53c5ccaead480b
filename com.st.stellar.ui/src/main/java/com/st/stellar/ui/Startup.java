package com.st.stellar.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

/**
 * Called by the workbench when it starts (extension point org.eclipse.ui.startup).
 */
public class Startup implements IStartup {

    @Override
    public void earlyStartup() {
        try {
            // Per-project failures are logged inside; only the final open-all step throws to here.
            new ImportProjects().earlyStartup();
        } catch (CoreException e) {
            LogUtil.error(e);
        }
    }
}
