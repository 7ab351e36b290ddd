/*
 * Runs under Robolectric and checks two file helpers: taking the last path segment of a URL or of
 * the root path, and recursive deletion applied to a single file rather than a directory.
 */
package ru.rennorio.pikabuclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void lastPathSegmentOfAUrlAndOfTheRoot() {
        assertEquals("c1-l.jpg", PathUtils.getLastPathSegment("https://img.example/c1-l.jpg"));
        assertEquals("", PathUtils.getLastPathSegment("/"));
    }

    @Test
    public void deleteRecursivelyRemovesAPlainFile() throws Exception {
        // createTempFile really creates the file on disk, so the final assertion shows that the
        // deletion happened.
        File plain = File.createTempFile("plain", ".txt");
        FileUtils.deleteRecursively(plain);
        assertFalse(plain.exists());
    }
}
