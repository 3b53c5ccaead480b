/*
 * At startup, looks in two folders next to the Eclipse install for .project files and brings each
 * one into the workspace. SDK projects are found one level below an SDKS folder. Contrib projects
 * are found at any depth below a contrib folder. A project not yet in the workspace is created
 * from its description and added to a working set named after its source folder. A project that
 * already exists is opened if closed, or refreshed if open. SDK projects also get the required
 * C/C++ managed-build natures merged in, both before creation and afterwards. Finally,
 * EclipseProjects opens every workspace project.
 */
package com.st.stellar.ui;

import com.st.stellar.ws.EclipseProjects;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;

public class ImportProjects {
        
    private List<File> returnedList;
    
    /**
     * Walks the tree depth-first and adds matches to the caller's list, then returns that same
     * list. When listFiles gives null (path missing, not a directory or unreadable), the list
     * comes back unchanged. Result order follows listFiles, which has no set order.
     */
    private List<File> findFilesRecursively(String path, String pattern, List<File> returnedList) {
        File root = new File(path);
        File[] list = root.listFiles();
    
        if (list == null)
            return returnedList;
    
        for (File f : list) {
            if (f.isDirectory()) {
                findFilesRecursively(f.getAbsolutePath(), pattern, returnedList);
            } else {
                // Only a file named exactly like the pattern (".project") is taken.
                if (pattern.equals(f.getName())) {
                    returnedList.add(f);
                }
            }
        }
        return returnedList;
    }
    
    /**
     * Looks only at the direct subdirectories of path, and only at each one's direct files. So
     * SDKS/a/.project is found, but SDKS/.project and SDKS/a/b/.project are not.
     */
    private List<File> findSdkProjects(String path, String pattern) {
    	  File root = new File(path);
      File[] list = root.listFiles();
      List<File> returnedList = new ArrayList<File>();

      if (list == null)
          return returnedList;

      for (File f : list) {
          if (f.isDirectory()) {
          	  List<File> sdkProjectLists = findSdkNestedProjects(path + File.separator + f.getName(), pattern);
              for (File sdkProjectFile : sdkProjectLists) {
            	  returnedList.add(sdkProjectFile);
              }
          }
      }
      return returnedList;
    }
    
    /**
     * Does not descend into subdirectories. File names in one directory are unique, so at most one
     * file per directory can match.
     */
    private List<File> findSdkNestedProjects(String path, String pattern) {
      File root = new File(path);
      File[] list = root.listFiles();
      List<File> sdkProjectList = new ArrayList<File>();
  
      if (list == null)
          return sdkProjectList;
  
      for (File f : list) {
          if (!f.isDirectory()) {
              if (pattern.equals(f.getName())) {
                  sdkProjectList.add(f);
              }
          }
      }
      return sdkProjectList;
    }
    
    public void earlyStartup() throws CoreException {
        // This property holds a URI string, such as a file: URI, so it is parsed and only its path
        // part is used.
        String eclipseHomeLocation = System.getProperty("eclipse.home.location");
        URI uri = null;
        if (eclipseHomeLocation != null) {
            try {
                uri = URIUtil.fromString(eclipseHomeLocation);
            } catch (URISyntaxException e) {
            } 
        }
        
        // The path is built by plain string joining, so it assumes getPath ends with a separator.
        // For example, /opt/ide/ gives /opt/ide/../SDKS, a folder beside the install directory.
        String importPath = uri.getPath() + ".." + File.separator + "SDKS";
        LogUtil.info(String.format("Searching for projects in %s", importPath));

        // Search in the Sub-directories for SDK projects
        List<File> projectFiles = findSdkProjects(importPath, ".project");
        for (File projectFile : projectFiles) {
            try {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                // Reads the .project file in place; the description takes its location from the
                // directory that holds the file.
                IProjectDescription description = workspace.loadProjectDescription(new org.eclipse.core.runtime.Path(projectFile.toString()));
        
                // Projects are keyed by the name inside .project, not by folder name. A second
                // file with an already used name reaches the existing project and is only opened
                // or refreshed.
                IProject project = workspace.getRoot().getProject(description.getName());
                if (!project.exists()) {
                    LogUtil.info(String.format("Create project %s %s", description.getName(), description.getLocationURI()));
                    // Add the required CDT natures before creating the project.
                    description.setNatureIds(mergeCdtNatures(description.getNatureIds()));
                    // The natures were set on the description just above, so the project is
                    // created already carrying them.
                    project.create(description, null);
                    addProjectToWorkingSet(project, "SDKS");
                }
                // A just-created project is closed, so this opens it. A project that was already
                // open is refreshed to pick up changes on disk.
                if (!project.isOpen()) {
                    LogUtil.info(String.format("Open project %s %s", description.getName(), description.getLocationURI()));
                    project.open(null);
                } else {
                    LogUtil.info(String.format("Refreshing project %s %s", description.getName(), description.getLocationURI()));
                    project.refreshLocal(IResource.DEPTH_INFINITE, null);
                }
                // Handles SDK projects that existed before without all the natures. For one
                // created above, the merge adds nothing and no write happens.
                ensureCdtNatures(project);
            } catch (CoreException e) {
                LogUtil.error(e);
            }
        }
        
        // Load project in the contrib directory 
        String importContribPath = uri.getPath() + ".." + File.separator + "contrib";
        LogUtil.info(String.format("Searching for projects in %s", importContribPath));

        // Contrib projects are searched to any depth and keep their natures unchanged.
        List<File> projectContribFiles = findFilesRecursively(importContribPath, ".project", new ArrayList<File>());
        for (File projectFile : projectContribFiles) {
            try {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IProjectDescription description = workspace.loadProjectDescription(new org.eclipse.core.runtime.Path(projectFile.toString()));
        
                IProject project = workspace.getRoot().getProject(description.getName());
                if (!project.exists()) {
                    LogUtil.info(String.format("Create project %s %s", description.getName(), description.getLocationURI()));
                    project.create(description, null);
                    addProjectToWorkingSet(project, "CONTRIB");
                }
                if (!project.isOpen()) {
                    LogUtil.info(String.format("Open project %s %s", description.getName(), description.getLocationURI()));
                    project.open(null);
                } else {
                    LogUtil.info(String.format("Refreshing project %s %s", description.getName(), description.getLocationURI()));
                    project.refreshLocal(IResource.DEPTH_INFINITE, null);
                }
            } catch (CoreException e) {
                LogUtil.error(e);
            }
        }

        
        // Open all workspace projects
        EclipseProjects.openProjects();
    }

    private static final String CDT_C_NATURE = "org.eclipse.cdt.core.cnature";
    private static final String CDT_CC_NATURE = "org.eclipse.cdt.core.ccnature";
    private static final String CDT_MANAGEDBUILD_NATURE = "org.eclipse.cdt.managedbuilder.core.managedBuildNature";
    private static final String CDT_SCANNERCONFIG_NATURE = "org.eclipse.cdt.managedbuilder.core.ScannerConfigNature";

    /**
     * Missing natures are appended in this order.
     */
    private static final String[] REQUIRED_CDT_NATURES = new String[] { CDT_C_NATURE, CDT_CC_NATURE, CDT_MANAGEDBUILD_NATURE, CDT_SCANNERCONFIG_NATURE };

    /**
     * Keeps the existing natures in their order and appends each required one that is missing;
     * null counts as empty. Example: {cnature, X} becomes {cnature, X, ccnature,
     * managedBuildNature, ScannerConfigNature}.
     */
    private static String[] mergeCdtNatures(String[] existingNatures) {
        List<String> merged = new ArrayList<>();
        if (existingNatures != null) {
            for (String nature : existingNatures) {
                merged.add(nature);
            }
        }
        for (String requiredNature : REQUIRED_CDT_NATURES) {
            if (!merged.contains(requiredNature)) {
                merged.add(requiredNature);
            }
        }
        return merged.toArray(new String[merged.size()]);
    }

    /**
     * Make sure project descriptor has all CDT natures required for the indexer.
     */
    private static void ensureCdtNatures(IProject project) {
        try {
            // A closed or missing project cannot give its description, so it is skipped.
            if (!project.isAccessible()) {
                return;
            }
            IProjectDescription description = project.getDescription();
            String[] currentNatures = description.getNatureIds();
            String[] mergedNatures = mergeCdtNatures(currentNatures);
            // The merge only appends, so a longer result means at least one nature was added. The
            // same length means nothing changed and no write is needed.
            if (mergedNatures.length != currentNatures.length) {
                LogUtil.info(String.format("Adding CDT natures to project %s", project.getName()));
                description.setNatureIds(mergedNatures);
                project.setDescription(description, null);
                // After the natures change, the C model element is fetched and reindexed so the
                // indexer covers the project.
                ICProject cProject = CoreModel.getDefault().create(project);
                if (cProject != null) {
                    CCorePlugin.getIndexManager().reindex(cProject);
                }
            }
        } catch (CoreException e) {
            LogUtil.error(e);
        }
    }
    
    /**
     * Finds the working set by name, or creates an empty one and registers it. The project is then
     * appended unless it is already a member, so repeated calls add it once.
     */
    public static void addProjectToWorkingSet(IProject project, String workingSetName) {
        IWorkingSetManager workingSetManager = PlatformUI.getWorkbench().getWorkingSetManager();
        IWorkingSet workingSet = workingSetManager.getWorkingSet(workingSetName);
        
        if (workingSet == null) {
            // Create a new Working Set if it doesn't exist
            workingSet = workingSetManager.createWorkingSet(workingSetName, new IAdaptable[0]);
            // This id ties the new set to the resource working set page used to edit it.
            workingSet.setId("org.eclipse.ui.resourceWorkingSetPage");
            workingSetManager.addWorkingSet(workingSet);
        }
        
        IAdaptable[] elements = workingSet.getElements();
        for (IAdaptable element : elements) {
            if (element instanceof IProject && element.equals(project)) {
                return; // Already exists
            }
        }
        
        // Add to Working Set
        IAdaptable[] newElements = new IAdaptable[elements.length + 1];
        System.arraycopy(elements, 0, newElements, 0, elements.length);
        newElements[elements.length] = project;
        workingSet.setElements(newElements);
    }

}
