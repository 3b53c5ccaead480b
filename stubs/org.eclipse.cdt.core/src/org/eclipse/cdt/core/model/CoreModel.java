// Stand-in for CDT's C model (see CCorePlugin).
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public class CoreModel {

    private static final CoreModel DEFAULT = new CoreModel();

    public static CoreModel getDefault() {
        return DEFAULT;
    }

    public ICProject create(IProject project) {
        return project == null ? null : () -> project;
    }
}
