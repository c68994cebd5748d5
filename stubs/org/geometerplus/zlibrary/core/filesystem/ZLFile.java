/*
 * Stands in for the FBReader library (org.geometerplus.zlibrary.core.filesystem.ZLFile), which no
 * package registry serves. The project calls only createFileByPath(String); the other members are
 * what the cover reading in the other stand-ins uses. A ZLFile is either a file on disk or an entry
 * inside a zip archive (such as an EPUB) on disk.
 */
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZLFile {

    private final String mPath;
    private final String mEntryName;

    private ZLFile(String path, String entryName) {
        mPath = path;
        mEntryName = entryName;
    }

    /**
     * A file on disk; null for a null or empty path.
     */
    public static ZLFile createFileByPath(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return new ZLFile(path, null);
    }

    /**
     * The entry of the given name inside this archive file.
     */
    public ZLFile getArchiveEntry(String entryName) {
        return new ZLFile(mPath, entryName);
    }

    /**
     * Path of the file on disk (of the archive, for an entry).
     */
    public String getPhysicalPath() {
        return mPath;
    }

    /**
     * Lower-case extension of the file name (of the entry name, for an entry), "" if none.
     */
    public String getExtension() {
        String name = mEntryName != null ? mEntryName : new File(mPath).getName();
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        return dot > slash ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Opens the file, or the archive entry; closing the stream also closes the archive.
     */
    public InputStream getInputStream() throws IOException {
        if (mEntryName == null) {
            return new FileInputStream(mPath);
        }
        final ZipFile zip = new ZipFile(mPath);
        try {
            ZipEntry entry = zip.getEntry(mEntryName);
            if (entry == null) {
                throw new IOException("No entry " + mEntryName + " in " + mPath);
            }
            return new FilterInputStream(zip.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        zip.close();
                    }
                }
            };
        } catch (IOException | RuntimeException e) {
            zip.close();
            throw e;
        }
    }

    @Override
    public String toString() {
        return mEntryName == null ? mPath : mPath + ":" + mEntryName;
    }
}
