package com.st.stellar.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class ImportProjectsTest {

    private static final List<String> CDT_NATURES = List.of("org.eclipse.cdt.core.cnature", "org.eclipse.cdt.core.ccnature",
            "org.eclipse.cdt.managedbuilder.core.managedBuildNature", "org.eclipse.cdt.managedbuilder.core.ScannerConfigNature");

    private static final IWorkspaceRoot ROOT = ResourcesPlugin.getWorkspace().getRoot();

    /** Lets the workbench's own start of the plug-in (data/ laid out in target/) finish, bounded. */
    private static void awaitStartup() throws InterruptedException {
        for (int i = 0; i < 600 && !ROOT.getProject("startup-contrib").isOpen(); i++) {
            Thread.sleep(100);
        }
        Job.getJobManager().join("earlyStartup", null);
    }

    private static List<IAdaptable> members(String workingSetName) {
        IWorkingSet workingSet = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet(workingSetName);
        return workingSet == null ? List.of() : Arrays.asList(workingSet.getElements());
    }

    @Test
    public void workbenchStartImportsSdkAndContribProjects() throws Exception {
        awaitStartup();
        IProject sdk = ROOT.getProject("startup-sdk");
        IProject contrib = ROOT.getProject("startup-contrib");
        assertTrue(sdk.isOpen() && contrib.isOpen());
        assertTrue(Arrays.asList(sdk.getDescription().getNatureIds()).containsAll(CDT_NATURES));
        assertTrue(members("SDKS").contains(sdk));
        assertTrue(members("CONTRIB").contains(contrib));
    }
}
