/*
 * Packs named files and folders of one folder into a zip archive, and unpacks a chosen part of
 * such an archive from a content Uri. createArchive records each name it included, plus a creation
 * time, in a small text entry written last. extractFromUri separates that entry from the rest, so
 * the info can be read before the data is restored. Both methods stream bytes through copy.
 */
package app.data;

import android.app.Activity;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The local backup's container: a zip archive holding the files BackupManager names (the data file,
 * the preferences file and the HTML folder, each where present) and info.dat, which lists when the
 * archive was made and what it holds. extractFromUri takes info.dat alone (EXTRACT_INFO) or the
 * other entries (EXTRACT_DATA) back out into a folder.
 */
public abstract class BackupFileIo {

    /**
     * These are the values for the what argument of extractFromUri; any value other than
     * EXTRACT_INFO behaves like EXTRACT_DATA.
     */
    public static final int EXTRACT_INFO = 1;
    public static final int EXTRACT_DATA = 2;

    static final String INFO_NAME = "info.dat";

    /**
     * Writes folder/name as an archive of the named files and folders of folder, plus info.dat.
     * Names that do not exist in folder are left out. Returns false if the archive could not be
     * written.
     */
    public static boolean createArchive(String folder, String name, String[] files) {
        StringBuilder info = new StringBuilder();
        // info.dat is plain UTF-8 text in key=value lines: one created=<epoch millis> line, then
        // one file=<name> line for each name that was actually added.
        info.append("created=").append(Calendar.getInstance().getTimeInMillis()).append('\n');
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File(folder, name))));
            for (String f : files) {
                File file = new File(folder, f);
                if (!file.exists()) continue;
                addToZip(zip, file, f);
                info.append("file=").append(f).append('\n');
            }
            // Written after the loop so that it lists only the names that really went into the
            // archive.
            zip.putNextEntry(new ZipEntry(INFO_NAME));
            zip.write(info.toString().getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return true;
        } catch (IOException e) {
            // Only the stream is closed here; the archive file may be left partly written on disk.
            e.printStackTrace();
            try {
                if (zip != null) zip.close();
            } catch (IOException ignore) {
            }
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // A folder gets its own entry ending in '/', so empty folders survive extraction.
            // Children are named with '/' joins, whatever the platform's file separator is.
            zip.putNextEntry(new ZipEntry(entryName + "/"));
            zip.closeEntry();
            File[] children = file.listFiles();
            // listFiles gives null when the folder cannot be read; in that case the folder entry
            // is kept without contents.
            if (children == null) return;
            for (File child : children) addToZip(zip, child, entryName + "/" + child.getName());
            return;
        }
        zip.putNextEntry(new ZipEntry(entryName));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copy(in, zip);
        } finally {
            in.close();
        }
        zip.closeEntry();
    }

    /**
     * Reads the archive at uri and writes into folder either info.dat (EXTRACT_INFO) or every other
     * entry (EXTRACT_DATA). Returns false if the archive cannot be read or holds nothing of that
     * kind.
     */
    public static boolean extractFromUri(Activity act, Uri uri, String folder, int what) {
        if (uri == null || folder == null) return false;
        boolean found = false;
        ZipInputStream zip = null;
        try {
            InputStream in = act.getContentResolver().openInputStream(uri);
            if (in == null) return false;
            zip = new ZipInputStream(new BufferedInputStream(in));
            File base = new File(folder);
            base.mkdirs();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String entryName = entry.getName();
                boolean isInfo = entryName.equals(INFO_NAME);
                // For EXTRACT_INFO only info.dat passes, and for any other value every entry
                // except info.dat passes. For example, with what = 2 and entry info.dat, the test
                // is false != true, which is true, so the entry is skipped.
                if ((what == EXTRACT_INFO) != isInfo) continue;
                // entries may not leave the target folder
                if (entryName.startsWith("/") || entryName.contains("..")) continue;
                File out = new File(base, entryName);
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.getParentFile() != null) out.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    // Reading from a ZipInputStream stops at the end of the current entry, so this
                    // copies just one file.
                    copy(zip, os);
                } finally {
                    os.close();
                }
                // Folder entries do not count, so an archive holding only folders of the requested
                // kind returns false.
                found = true;
            }
            zip.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (zip != null) zip.close();
            } catch (IOException ignore) {
            }
            // Any failure returns false, even if some entries were already written into the
            // folder.
            return false;
        }
        return found;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Streams the data in 8 KB chunks until read returns -1. Neither stream is closed here;
        // the callers own both of them.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
