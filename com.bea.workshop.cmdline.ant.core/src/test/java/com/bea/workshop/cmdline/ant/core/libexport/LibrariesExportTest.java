/*
 * Tests the libraries copy on its own. getAffectedFiles names the target files before execute
 * copies them, and the chosen folder is remembered by the next config that is created. The second
 * test shows that a disabled config does nothing, then takes validate() through a null, a relative
 * and an existing-file folder, and shows that execute refuses the last.
 */
package com.bea.workshop.cmdline.ant.core.libexport;

import static com.bea.workshop.cmdline.ant.core.TestProjects.*;
import static org.junit.Assert.*;

import com.bea.workshop.cmdline.ant.core.EquinoxRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class LibrariesExportTest {

	@Test
	public void copiesContributedLibrariesAndRemembersTheFolder() throws Exception {
		ExportWorkshopLibrariesOperationConfig config = new ExportWorkshopLibrariesOperationConfig();
		// nanoTime gives a new folder on each run; this class has no reset, and reset keeps
		// non-project files anyway.
		File dir = new File(wsdir(), "libs-" + System.nanoTime());
		config.setDestinationDirectory(dir);
		ExportWorkshopLibrariesOperation op = new ExportWorkshopLibrariesOperation(config);
		Set<File> expected = Set.of(new File(dir, "test-tools.jar"), new File(dir, "other.jar"));
		// The list is exact before anything is copied, so no other file may be added.
		assertEquals(expected, op.getAffectedFiles());
		op.execute(null);

		assertEquals("tools library\n", Files.readString(new File(dir, "test-tools.jar").toPath()));
		assertEquals("other library\n", Files.readString(new File(dir, "other.jar").toPath()));
		// The remembered folder is the one set before execute.
		assertEquals(dir, new ExportWorkshopLibrariesOperationConfig().getDestinationDirectory());
	}

	@Test
	public void disabledCopiesNothingAndBadFoldersAreRefused() throws Exception {
		ExportWorkshopLibrariesOperationConfig config = new ExportWorkshopLibrariesOperationConfig();
		File dir = new File(wsdir(), "never");
		config.setDestinationDirectory(dir);
		config.setEnabled(false);
		new ExportWorkshopLibrariesOperation(config).execute(null);
		// A disabled config does not even create the folder.
		assertFalse(dir.exists());

		config.setEnabled(true);
		// The checks come in this order: unset, then not absolute, then an existing file.
		config.setDestinationDirectory(null);
		assertEquals("Set the folder that the libraries are exported to.", config.validate().getMessage());
		config.setDestinationDirectory(new File("libs"));
		assertEquals("The libraries folder must be an absolute path.", config.validate().getMessage());
		File file = new File(wsdir(), "a-file");
		write(file, "");
		config.setDestinationDirectory(file);
		assertEquals("The libraries folder is an existing file.", config.validate().getMessage());
		try {
			// execute refuses with a CoreException when validate() reports an error.
			new ExportWorkshopLibrariesOperation(config).execute(null);
			fail();
		} catch (CoreException expected) {
		}
	}
}
