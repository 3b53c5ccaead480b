/*
 * Integration tests that run the plug-in's project import inside a live workbench and check what
 * the workspace holds afterwards: which projects exist and are open, their nature ids, and the
 * SDKS and CONTRIB working sets. Each import test first calls layout, which waits for the
 * workbench's own startup import and then points eclipse.home.location at a fresh home, so the
 * folders the test writes beside that home feed the next run. runImport calls the import directly
 * and returns every status logged meanwhile. Projects persist in the shared workspace across
 * tests, so each test uses its own project names.
 */
package com.st.stellar.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class ImportProjectsTest {

    /**
     * The assertions expect missing CDT ids to be appended in the order C, CC, MANAGED, SCANNER.
     */
    private static final String C = "org.eclipse.cdt.core.cnature", CC = "org.eclipse.cdt.core.ccnature",
            MANAGED = "org.eclipse.cdt.managedbuilder.core.managedBuildNature",
            SCANNER = "org.eclipse.cdt.managedbuilder.core.ScannerConfigNature";

    private static final IWorkspaceRoot ROOT = ResourcesPlugin.getWorkspace().getRoot();

    /** <home>/.. of the workbench's start */
    private static final Path TARGET = Path.of(URI.create(System.getProperty("eclipse.home.location"))).getParent();

    /** Lets the workbench's start of the plug-in (on data/, copied to target/) finish. */
    private static void awaitStartup() throws InterruptedException {
        // Polls every 100 ms for at most 600 rounds, about a minute; after a timeout the test goes
        // on and fails on its own assertions.
        for (int i = 0; i < 600 && !ROOT.getProject("startup-contrib").isOpen(); i++) {
            Thread.sleep(100);
        }
        // With no running job of the earlyStartup family this returns at once.
        Job.getJobManager().join("earlyStartup", null);
    }

    private static Path layout() throws Exception {
        awaitStartup();
        // TARGET was fixed at class load from the original property, so each case directory sits
        // directly under it and cases never nest.
        Path dir = Files.createTempDirectory(TARGET, "case");
        // Done only after awaitStartup, so the workbench's own import is not redirected to this
        // case's folders.
        System.setProperty("eclipse.home.location", Files.createDirectory(dir.resolve("home")).toUri().toString());
        return dir;
    }

    private static void writeProject(Path dir, String name, String... natures) throws Exception {
        // Natures keep argument order: ("own", CC) gives
        // <nature>own</nature><nature>org.eclipse.cdt.core.ccnature</nature>.
        Files.writeString(Files.createDirectories(dir).resolve(".project"), "<projectDescription><name>" + name
                + "</name><natures><nature>" + String.join("</nature><nature>", natures) + "</nature></natures></projectDescription>");
    }

    private static List<IStatus> runImport() throws Exception {
        List<IStatus> log = new ArrayList<>();
        ILogListener listener = (status, plugin) -> log.add(status);
        // Removed in finally so a throwing import leaves no listener collecting for later tests.
        Platform.addLogListener(listener);
        try {
            // Called directly rather than through Startup, so a CoreException fails the test
            // instead of only being logged.
            new ImportProjects().earlyStartup();
        } finally {
            Platform.removeLogListener(listener);
        }
        return log;
    }

    private static long errors(List<IStatus> log) {
        // Only errors from com.st.stellar.ui count; messages from other bundles never change the
        // number.
        return log.stream().filter(s -> s.getSeverity() == IStatus.ERROR && s.getPlugin().equals("com.st.stellar.ui")).count();
    }

    private static List<?> members(String workingSetName) {
        IWorkingSet set = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet(workingSetName);
        // A missing working set reads as empty, so contains checks fail instead of throwing.
        return set == null ? List.of() : Arrays.asList(set.getElements());
    }

    private static List<String> natures(String project) throws Exception {
        return Arrays.asList(ROOT.getProject(project).getDescription().getNatureIds());
    }

    @Test
    public void workbenchStartImportsSdkAndContribProjects() throws Exception {
        awaitStartup();
        IProject sdk = ROOT.getProject("startup-sdk"), contrib = ROOT.getProject("startup-contrib");
        assertTrue(sdk.isOpen() && members("SDKS").contains(sdk) && natures("startup-sdk").containsAll(List.of(C, CC, MANAGED, SCANNER)));
        assertTrue(contrib.isOpen() && members("CONTRIB").contains(contrib));
    }

    @Test
    public void sdkImportTakesOneLevelDownAndAppendsCdtNaturesOnce() throws Exception {
        Path dir = layout();
        // Only a project one folder below SDKS should import; sdk-top sits in SDKS itself,
        // sdk-deep two levels down.
        writeProject(dir.resolve("SDKS/folder"), "sdk-named", "own", CC);
        writeProject(dir.resolve("SDKS"), "sdk-top", "own");
        writeProject(dir.resolve("SDKS/a/b"), "sdk-deep", "own");
        runImport();
        assertTrue(ROOT.getProject("sdk-named").isOpen() && members("SDKS").contains(ROOT.getProject("sdk-named")));
        // CC was already present, so it keeps its place and only C, MANAGED and SCANNER follow,
        // each once.
        assertEquals(List.of("own", CC, C, MANAGED, SCANNER), natures("sdk-named"));
        assertFalse(ROOT.getProject("sdk-top").exists() || ROOT.getProject("sdk-deep").exists());
    }

    @Test
    public void contribImportTakesEveryDepthWithItsOwnNatures() throws Exception {
        Path dir = layout();
        writeProject(dir.resolve("contrib/one"), "contrib-shallow", "own");
        writeProject(dir.resolve("contrib/a/b/c"), "contrib-deep", "other");
        runImport();
        for (String name : List.of("contrib-shallow", "contrib-deep")) {
            assertTrue(ROOT.getProject(name).isOpen() && members("CONTRIB").contains(ROOT.getProject(name)));
        }
        // Contrib projects keep their own natures; no CDT ids are added.
        assertEquals(List.of("own"), natures("contrib-shallow"));
    }

    @Test
    public void nextStartOpensClosedAndRefreshesOpenProjects() throws Exception {
        Path dir = layout();
        writeProject(dir.resolve("SDKS/s"), "again-sdk", "own");
        writeProject(dir.resolve("contrib/c"), "again-contrib", "own");
        runImport();
        // Baseline the second import must not grow.
        int projects = ROOT.getProjects().length, sdkMembers = members("SDKS").size();
        ROOT.getProject("again-sdk").close(null);
        // Written outside the workspace API, so the file only appears in the project if the next
        // import refreshes it.
        Files.writeString(dir.resolve("contrib/c/added.txt"), "changed on disk");
        assertEquals(0, errors(runImport()));
        assertEquals(projects, ROOT.getProjects().length);
        assertEquals(sdkMembers, members("SDKS").size());
        assertTrue(ROOT.getProject("again-sdk").isOpen() && ROOT.getProject("again-contrib").getFile("added.txt").exists());
    }

    @Test
    public void existingSdkProjectGetsCdtNaturesAndIsReindexed() throws Exception {
        Path dir = layout();
        writeProject(dir.resolve("SDKS/plain"), "plain-sdk", "own");
        IProject project = ROOT.getProject("plain-sdk");
        // The runtime Path is fully qualified because java.nio.file.Path is imported.
        project.create(ResourcesPlugin.getWorkspace().loadProjectDescription(
                new org.eclipse.core.runtime.Path(dir.resolve("SDKS/plain/.project").toString())), null);
        project.open(null);
        List<IStatus> log = runImport();
        // None were present, so all four ids follow own in the fixed order.
        assertEquals(List.of("own", C, CC, MANAGED, SCANNER), natures("plain-sdk"));
        // The natures must also reach the .project on disk.
        assertTrue(Files.readString(dir.resolve("SDKS/plain/.project")).contains(SCANNER));
        // The CDT stub's index manager logs a line naming the project, which is how the reindex
        // shows here.
        assertTrue(log.stream().anyMatch(s -> s.getPlugin().equals("org.eclipse.cdt.core") && s.getMessage().contains("plain-sdk")));
    }

    @Test
    public void openAllOpensProjectsOutsideTheImportFolders() throws Exception {
        layout();
        // Created without a description, the project is closed and lies outside SDKS and contrib.
        ROOT.getProject("closed-elsewhere").create(null);
        runImport();
        assertTrue(ROOT.getProject("closed-elsewhere").isOpen());
    }

    @Test
    public void workingSetIsCreatedOnceAndKeepsEachProjectOnce() {
        IProject first = ROOT.getProject("member-first"), second = ROOT.getProject("member-second");
        for (IProject project : List.of(first, second, first)) {
            ImportProjects.addProjectToWorkingSet(project, "TEST-SET");
        }
        // Adding first twice still leaves it once, in insertion order.
        assertEquals(List.of(first, second), members("TEST-SET"));
        assertEquals("org.eclipse.ui.resourceWorkingSetPage", PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet("TEST-SET").getId());
    }

    @Test
    public void unreadableOrMisnamedFilesAndMissingFoldersDoNotStopTheImport() throws Exception {
        Path dir = layout();
        writeProject(dir.resolve("SDKS/good"), "error-good", "own");
        // An unparsable .project under SDKS must give exactly one error, and the good sibling
        // still imports.
        Files.writeString(Files.createDirectories(dir.resolve("SDKS/bad")).resolve(".project"), "no description");
        // A file not named .project is expected to be ignored silently.
        Files.writeString(Files.createDirectories(dir.resolve("contrib")).resolve("xproject"), "no description");
        assertEquals(1, errors(runImport()));
        assertTrue(ROOT.getProject("error-good").isOpen());

        // This layout has no SDKS or contrib folder at all: the import must log no error and add
        // no project.
        layout();
        int projects = ROOT.getProjects().length;
        assertEquals(0, errors(runImport()));
        assertEquals(projects, ROOT.getProjects().length);
    }
}
