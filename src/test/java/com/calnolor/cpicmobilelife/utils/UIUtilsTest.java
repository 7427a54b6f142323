/*
 * Builds a zip with a directory entry and nested files, two of them with Chinese names, then
 * checks that UIUtils.upZipFile recreates the folders and the files' contents under the target
 * path.
 */
package com.calnolor.cpicmobilelife.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unzip helper. */
@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void upZipFileMakesFoldersAndKeepsChineseNames() throws Exception {
		File zip = tmp.newFile("pages.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// An entry ending in "/" is a directory entry with no data, which the helper must
			// create as a folder.
			out.putNextEntry(new ZipEntry("docs/"));
			out.putNextEntry(new ZipEntry("docs/a.txt"));
			out.write("A".getBytes(StandardCharsets.UTF_8));
			// ZipOutputStream stores entry names as UTF-8 by default, so these names check that
			// the helper decodes them that way.
			out.putNextEntry(new ZipEntry("保单/说明.txt"));
			out.write("B".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("保单/条款.txt"));
			out.write("C".getBytes(StandardCharsets.UTF_8));
		}
		File dir = new File(tmp.getRoot(), "out");
		// The target folder "out" does not exist yet, so the helper has to create it too.
		UIUtils.upZipFile(zip, dir.getPath());
		assertTrue(new File(dir, "docs").isDirectory());
		assertEquals("A", new String(Files.readAllBytes(new File(dir, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("B", new String(Files.readAllBytes(new File(dir, "保单/说明.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("C", new String(Files.readAllBytes(new File(dir, "保单/条款.txt").toPath()), StandardCharsets.UTF_8));
	}
}
