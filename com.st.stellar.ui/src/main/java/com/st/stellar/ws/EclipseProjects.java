/*
 * Opens each closed project of the workspace in turn; a failing open throws CoreException and
 * skips the projects after it.
 */
package com.st.stellar.ws;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class EclipseProjects {

    /**
     * Opens every project of the workspace that is closed.
     */
    public static void openProjects() throws CoreException {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (!project.isOpen()) {
                project.open(null);
            }
        }
    }
}
