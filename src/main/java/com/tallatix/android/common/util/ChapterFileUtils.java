/*
 * Reads and writes files under the storage root, manages each book's chapter files and their
 * ".error" marks, and packs files into tar and gzip archives. A chapter file lives at the books
 * directory plus bookId plus "/" plus the chapter number. A chapter counts as present only when
 * its file is non-empty and no mark sits beside it, so markChapterError makes the chapter be
 * fetched again, and deleteChapter removes both the file and the mark. tarFiles writes a header
 * from tarHeader and putOctal for each file, followed by its content padded to 512-byte blocks.
 * readFile and writeFile turn I/O failures into ErrorCodeException, while the other methods log
 * the failure and return false or null.
 */
package com.tallatix.android.common.util;

import android.text.TextUtils;

import com.tallatix.android.common.exception.ErrorCodeException;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 章节文件与存储目录下的文件读写。
 * 章节文件为 StoragePaths.getBooksDir() + bookId + "/" + 章节序号，
 * 读取失败的章节另有标记文件 "章节序号.error"。
 */
public class ChapterFileUtils {

    private static final String TAG = "ChapterFileUtils";

    private static final String ERROR_SUFFIX = ".error";

    /** tar 记录块大小 */
    private static final int TAR_BLOCK = 512;

    // ---------------------------------------------------------------- 存储路径

    /**
     * 存储根目录下的完整路径，relativePath 以 "/" 开头，如 "/tadu/"
     */
    public static String getFilePath(String relativePath) {
        // Null gives "" instead of the bare storage root, so a caller never ends up working on the
        // root itself.
        if (relativePath == null) {
            return "";
        }
        return CommonUtils.getStorageRoot() + relativePath;
    }

    /**
     * 存储根目录下的目录路径，以 "/" 结尾
     */
    public static String getDirectory(String relativePath) {
        String path = getFilePath(relativePath);
        // The separator is added only when missing; for example, "/x" becomes root + "/x/", and
        // "/x/" is left as it is.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * 读取文本文件（UTF-8）；文件不存在时为 ""
     *
     * @param inStorageRoot true 时 path 相对于存储根目录
     */
    public static String readFile(String path, boolean inStorageRoot) throws ErrorCodeException {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // With inStorageRoot set, path is appended to the root as is, so it must start with "/".
        File file = new File(inStorageRoot ? getFilePath(path) : path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is pre-sized to the file length, but the loop still reads until end of
            // stream, so content that grows in the meantime is read in full.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ErrorCodeException("读取文件失败: " + file.getPath(), e);
        }
    }

    /**
     * 写文件，目录不存在时创建
     *
     * @param inStorageRoot true 时 dir 相对于存储根目录
     * @param append        true 时追加，否则覆盖
     */
    public static void writeFile(byte[] data, String dir, String fileName, boolean inStorageRoot, boolean append)
            throws ErrorCodeException {
        if (data == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            throw new ErrorCodeException("写文件参数为空");
        }
        File directory = new File(inStorageRoot ? getFilePath(dir) : dir);
        // mkdirs returns false both when it fails and when the directory already exists, so
        // isDirectory tells the two cases apart.
        if (!directory.mkdirs() && !directory.isDirectory()) { // another thread may make it meanwhile
            throw new ErrorCodeException("无法创建目录: " + directory.getPath());
        }
        File file = new File(directory, fileName);
        // When append is false, the file is truncated before writing.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new ErrorCodeException("写文件失败: " + file.getPath(), e);
        }
    }

    // ---------------------------------------------------------------- 章节文件

    /**
     * 章节文件存在且未被标记为读取失败
     */
    public static boolean isChapterExists(String bookId, int chapterNum) {
        return isChapterDownloaded(bookId, chapterNum) && !getErrorMark(bookId, chapterNum).exists();
    }

    /**
     * 章节文件已下载（不论是否被标记为读取失败）
     */
    public static boolean isChapterDownloaded(String bookId, int chapterNum) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        File file = getChapterFile(bookId, chapterNum);
        // A zero-length file counts as not downloaded, so an empty download is fetched again.
        return file.isFile() && file.length() > 0;
    }

    /**
     * 目录列表中"已缓存"的判断
     */
    public static boolean hasChapterFile(String bookId, int chapterNum) {
        // The error mark is ignored here, so a chapter marked as failed still shows as cached in
        // the list.
        return isChapterDownloaded(bookId, chapterNum);
    }

    /**
     * 标记章节读取失败，isChapterExists 随之为 false，章节会重新获取
     */
    public static void markChapterError(String bookId, int chapterNum) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        File mark = getErrorMark(bookId, chapterNum);
        File dir = mark.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is ignored; if it fails, the FileOutputStream below throws and
            // the failure is only logged.
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(mark)) {
            // The mark holds the current time in milliseconds, but isChapterExists looks only at
            // whether the mark exists.
            out.write(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(TAG, "Mark chapter error failed: " + e.getMessage());
        }
    }

    /**
     * 删除章节文件及其失败标记
     */
    public static void deleteChapter(String bookId, int chapterNum) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // The delete results are ignored, so missing files are not an error.
        getChapterFile(bookId, chapterNum).delete();
        getErrorMark(bookId, chapterNum).delete();
    }

    /**
     * 删除整本书的本地文件
     */
    public static void deleteBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // Removes the whole book folder, including every chapter file and every error mark.
        CacheUtil.deleteRecursively(getBookDir(bookId));
    }

    private static File getBookDir(String bookId) {
        // The books directory and bookId are joined as plain strings, so getBooksDir must end with
        // a separator for each book to get its own folder.
        return new File(StoragePaths.getBooksDir() + bookId);
    }

    private static File getChapterFile(String bookId, int chapterNum) {
        return new File(getBookDir(bookId), String.valueOf(chapterNum));
    }

    private static File getErrorMark(String bookId, int chapterNum) {
        return new File(getBookDir(bookId), chapterNum + ERROR_SUFFIX);
    }

    // ---------------------------------------------------------------- 打包压缩

    /**
     * 把文件打成一个 tar（ustar 格式，文件平铺在根下）
     */
    public static boolean tarFiles(List<File> files, File tarFile) {
        // Without files or a target, no archive file is created.
        if (files == null || files.isEmpty() || tarFile == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(tarFile)) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Entries that are not regular files are skipped silently; if every entry is
                // skipped, the archive holds only the two end blocks and the call still returns
                // true.
                if (!file.isFile()) {
                    continue;
                }
                // The size in the header comes from file.length() before the file is read, and the
                // modification time is converted to seconds.
                out.write(tarHeader(file.getName(), file.length(), file.lastModified() / 1000));
                long written = 0;
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                    }
                }
                // Pads the content to a 512-byte boundary. For example, 1000 bytes leaves 488 in
                // the last block, so 24 zero bytes follow; an exact multiple such as 1024 gives
                // (512 - 0) % 512 = 0, so no padding.
                int pad = (int) ((TAR_BLOCK - written % TAR_BLOCK) % TAR_BLOCK);
                out.write(new byte[pad]);
            }
            // 结束标志：两个全零块
            out.write(new byte[TAR_BLOCK * 2]);
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "Tar files failed: " + e.getMessage());
            // A partly written archive is removed so that callers never see a truncated tar.
            tarFile.delete();
            return false;
        }
    }

    /**
     * gzip 压缩为同目录下的 "原名.gz"，失败时为 null
     */
    public static File gzipFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // An existing ".gz" file beside the source is overwritten.
        File gzFile = new File(file.getPath() + ".gz");
        try (InputStream in = new FileInputStream(file);
             GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gzFile))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // finish writes the gzip trailer before the stream is closed, so the returned file is
            // complete.
            out.finish();
            return gzFile;
        } catch (IOException e) {
            Logger.error(TAG, "Gzip file failed: " + e.getMessage());
            // The partial ".gz" is removed on failure.
            gzFile.delete();
            return null;
        }
    }

    /**
     * Builds one 512-byte ustar header for a flat entry whose name has no directory part. The
     * checksum is computed while its field holds eight spaces, then stored as six octal digits, a
     * NUL and a space.
     */
    private static byte[] tarHeader(String name, long size, long mtime) {
        byte[] header = new byte[TAR_BLOCK];
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // Names longer than 100 UTF-8 bytes are cut to the first 100 bytes.
        System.arraycopy(nameBytes, 0, header, 0, Math.min(nameBytes.length, 100));
        putOctal(header, 100, 8, 0644);          // mode
        putOctal(header, 108, 8, 0);             // uid
        putOctal(header, 116, 8, 0);             // gid
        putOctal(header, 124, 12, size);         // size
        putOctal(header, 136, 12, mtime);        // mtime
        for (int i = 148; i < 156; i++) {        // 校验和计算时按空格
            header[i] = ' ';
        }
        header[156] = '0';                       // 普通文件
        byte[] magic = "ustar".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, header, 257, magic.length);
        // The version "00" follows the "ustar" magic; the byte between them is left as zero.
        header[263] = '0';
        header[264] = '0';
        // Adds up all 512 bytes as unsigned values, including the eight spaces in the checksum
        // field.
        long sum = 0;
        for (byte b : header) {
            sum += b & 0xFF;
        }
        String checksum = String.format("%06o", sum);
        byte[] sumBytes = checksum.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sumBytes, 0, header, 148, 6);
        header[154] = 0;
        header[155] = ' ';
        return header;
    }

    /**
     * Writes value as zero-padded octal in length-1 digits followed by a NUL. For example, a size
     * of 1000 in the 12-byte field is octal 1750, written as "00000001750" and then NUL. Only the
     * first length-1 characters are copied, so the size field holds values below 8^11.
     */
    private static void putOctal(byte[] header, int offset, int length, long value) {
        String octal = Long.toOctalString(value);
        int digits = length - 1;
        StringBuilder builder = new StringBuilder();
        for (int i = octal.length(); i < digits; i++) {
            builder.append('0');
        }
        builder.append(octal);
        byte[] bytes = builder.toString().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, offset, Math.min(bytes.length, digits));
        header[offset + length - 1] = 0;
    }
}
