/*
 * Checks Utils.idToString padding, and Utils.unZipFileNotPass on zips built in memory and
 * extracted into a JUnit temporary folder that is deleted after each test.
 */
package com.ellalor.game.carracing_plus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void idsArePaddedToTheirWidth() {
		// Pads with leading zeros to four digits; longer ids keep all their digits.
		assertEquals("0000", Utils.idToString(0));
		assertEquals("0005", Utils.idToString(5));
		assertEquals("12345", Utils.idToString(12345));
	}

	/**
	 * Builds a zip with a single entry called name that holds text as UTF-8. Closing the stream
	 * writes the rest of the archive before the bytes are taken.
	 */
	private static byte[] zip(String name, String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(text.getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	@Test
	public void unzipMakesNestedFoldersAndTellsOfAFailure() throws Exception {
		File out = folder.newFolder("out");
		// The folders a and a/b do not exist yet; unzipping must create them and report true.
		assertTrue(Utils.unZipFileNotPass(new ByteArrayInputStream(zip("a/b/c.txt", "hi")), out.getPath()));
		assertEquals("hi", new String(Files.readAllBytes(new File(out, "a/b/c.txt").toPath()), "UTF-8"));
		// a file whose place is taken by a folder cannot be written
		assertFalse(Utils.unZipFileNotPass(new ByteArrayInputStream(zip("a/b", "no")), out.getPath()));
	}
}
