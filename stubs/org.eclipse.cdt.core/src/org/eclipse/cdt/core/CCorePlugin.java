// Stand-in for CDT's core plug-in, part of the host IDE and not served as an OSGi bundle:
// only the members com.st.stellar.ui calls.
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.core.runtime.Platform;

public class CCorePlugin {

    /**
     * Only logs; CDT's reindex rebuilds the index.
     */
    private static final IIndexManager INDEX_MANAGER = project -> Platform.getLog(CCorePlugin.class)
            .info("Reindexing project " + project.getProject().getName());

    public static IIndexManager getIndexManager() {
        return INDEX_MANAGER;
    }
}
