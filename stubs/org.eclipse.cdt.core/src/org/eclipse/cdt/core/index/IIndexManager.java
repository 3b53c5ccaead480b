// Stand-in for CDT's index manager (see CCorePlugin): reindexing only leaves a line in the IDE log.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;

public interface IIndexManager {

    void reindex(ICProject project);
}
