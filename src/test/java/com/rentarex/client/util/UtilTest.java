/*
 * Checks that Util.loadImage lets go of its file. A copy of a stub PNG in a temp file is loaded,
 * and then the process's open descriptors are scanned for a link to that path.
 */
package com.rentarex.client.util;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/** Linux lists the process's open files in /proc/self/fd. */
	private static boolean isOpen(Path file) {
		// listFiles returns null where /proc/self/fd does not exist, so this needs Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// Each descriptor is a symbolic link to the file it holds open.
				if (file.equals(Files.readSymbolicLink(fd.toPath()))) {
					return true;
				}
			} catch (Exception e) {
				// closed meanwhile
			}
		}
		return false;
	}

	@Test
	public void loadImageClosesTheFile() throws Exception {
		// toRealPath resolves links in the temp directory so the path matches what the descriptor
		// links report.
		Path png = Files.createTempFile("image", ".png").toRealPath();
		Files.copy(new File("stubs/server/data/img/p1.png").toPath(), png, StandardCopyOption.REPLACE_EXISTING);
		Util.loadImage(png.toString());
		assertFalse(isOpen(png));
		Files.delete(png);
	}
}
