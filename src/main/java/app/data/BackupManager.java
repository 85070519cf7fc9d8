/*
 * Writes and reads the app's encrypted backup. createBackup turns each data module's rows into
 * text lines, encrypts them with AES/CFB8 into a data file, then packs that file, the preferences
 * file and an "HTML" entry into a timestamped archive through BackupFileIo. restoreBackup unpacks
 * the info and data files from a Uri and decrypts the data file line by line inside one database
 * transaction. It sends each record to its owning module through dispatchRecord, using the prefix
 * of the most recent <t> line. Both directions build their cipher with createCipher from the same
 * key bytes and IV, so a restore can only read a backup made with the same stored password.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;

import reminder.alarm.AlarmScheduler;

import gmin.app.reservations.dds.free.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BackupManager {

    /**
     * Fixed IV used for both encryption and decryption; changing it makes every existing backup
     * unreadable.
     */
    private static final byte[] iv = {0x36, (byte) 0xB4, (byte) 0xAD, 0x73, (byte) 0xF1, 0x56, (byte) 0xB8, (byte) 0xBE, (byte) 0xD4, 0x6F, (byte) 0x9A, (byte) 0x8E, (byte) 0xA8, 0x24, (byte) 0xDA, 0x4C};

    /**
     * The header is one Base64 line; restoreBackup skips the first line without reading it, so any
     * single line works here.
     */
    private static void writeHeader(CipherOutputStream pCipherOutputStream) {
        try {
            pCipherOutputStream.write((encodeBase64("dsflb") + "\n").getBytes());
        } catch (Exception e) {
        }
    }

    /**
     * Null lists and null entries are skipped. Each line gets a newline so restore can read it
     * back with readLine. Write errors are rethrown as RuntimeException because createBackup
     * catches that type to abort and return null.
     */
    private static void writeLines(CipherOutputStream pCipherOutputStream, ArrayList<String> pLines) {
        if (pLines != null) {
            for (String lLine : pLines) {
                if (lLine != null) {
                    try {
                        pCipherOutputStream.write((lLine + "\n").getBytes());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }




    /**
     * NO_WRAP keeps the output on one line, so an encoded value never breaks the line-based file
     * format.
     */
    public static String encodeBase64(String pStr) {
        return Base64.encodeToString(pStr.getBytes(), Base64.NO_WRAP);

    }

    public static String decodeBase64(String pStr) {
        return new String(Base64.decode(pStr.getBytes(), Base64.NO_WRAP));

    }



    /**
     * Only MODE_RESTORE changes data; any other mode still decrypts and parses the file but writes
     * nothing. Returns false if the settings are missing, if either file fails to extract, if the
     * transaction cannot start, or if any line fails to parse.
     */
    public static boolean restoreBackup(boolean pPartialRestore, int pMode, Uri pUri, Activity pActivity, DatabaseHelper pDatabaseHelper) {

        ContentValues lPreferences = PrefStore.loadSettings(pActivity);
        if (lPreferences == null) return false;

        String lBackupFolder = lPreferences.getAsString(pActivity.getString(R.string.sp_StoragePath));

        // The return value of this first extraction is ignored; the check for info.dat on disk
        // decides whether to continue to the data extraction.
        BackupFileIo.extractFromUri(pActivity, pUri, lBackupFolder, BackupFileIo.EXTRACT_INFO);
        if (new File(lBackupFolder + File.separator + "info.dat").exists() == false) {
            return false;
        }

        if (BackupFileIo.extractFromUri(pActivity, pUri, lBackupFolder, BackupFileIo.EXTRACT_DATA) == false) {
            return false;
        }

        // Both files are now extracted to the backup folder.
        // Get the data file that we will need for the restore process.

        String texttoImport = lBackupFolder + File.separator + pActivity.getString(R.string.backupfileicsname);
        File lImportFile = new File(texttoImport);
        if (lImportFile.exists() == false) {
            return false;
        }

        // The widget state flag is 0 while the restore runs and is set back to 1 further down once
        // the restore finishes.
        WidgetUpdater.setStateFlag(pActivity, pDatabaseHelper, 0);
        boolean transaction_error = false;
        try {
            // All deletes and imports run in this one transaction. endTransaction in the finally
            // block rolls everything back unless setTransactionSuccessful was reached.
            pDatabaseHelper.getWritableDatabase().beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        CipherInputStream cipherInputStream = null;
        FileInputStream fis = null;

        // Open the file
        try {
            Cipher lCipher;

            lCipher = createCipher(pActivity, Cipher.DECRYPT_MODE);
            fis = new FileInputStream(texttoImport);
            cipherInputStream = new CipherInputStream(fis, lCipher);
            BufferedReader lReader = new BufferedReader(new InputStreamReader(cipherInputStream));


            // Read file line-by-line, parse each line into fields and get the id column.

            if (pMode == MODE_RESTORE && pPartialRestore == true) {
                restoreModulesPartial(pActivity, pDatabaseHelper, pPartialRestore);
            } else if (pMode == MODE_RESTORE && pPartialRestore == false) {
                restoreAllModules(pActivity, pDatabaseHelper, pPartialRestore);
            }

            String line;
            String lPrefix = null;
            lReader.readLine();     // Skip first line
            while ((line = lReader.readLine()) != null) {

                // A <t>...</t> line sets the prefix for all following lines. Only a0f through a49f
                // are accepted: "a12f" passes, while "a50f" aborts the whole restore. The same
                // line then falls through and is parsed as a record too.
                if (line.startsWith("<t>")) {
                    lPrefix = line.substring(line.indexOf("<t>") + 3, line.indexOf("</t>"));
                    boolean isValidPrefix = false;
                    for (int i = 0; i < 50; i++) {
                        if (lPrefix.equals("a" + i + "f")) {
                            isValidPrefix = true;
                            break;
                        }
                    }

                    if (!isValidPrefix) {
                        // Unknown table prefix: abort the restore
                        try {
                            cipherInputStream.close();
                            fis.close();
                        } catch (Exception ex) {

                        }
                        transaction_error = true;
                        break;
                    }
                }


                // The record id sits between "<dr=" and "<f0>"
                String tableid = line.substring(line.indexOf("<dr=") + 4, line.indexOf("<f0>") - 1);
                String lineminusid = line.substring(line.indexOf("<f0>"), line.length());
                Long id = null;
                try {
                    id = Long.parseLong(tableid);
                } catch (Exception e) {
                }

                // A non-numeric id aborts the whole restore rather than skipping the line. The
                // streams are closed here and closed again in the finally block.
                if (id == null) {

                    try {
                        cipherInputStream.close();
                        fis.close();
                    } catch (Exception ex) {

                    }


                    transaction_error = true;
                    break;
                }

                // Splits on closing tags only, so each field keeps its opening tag.
                // "<f0>a</f0><f1>b</f1></dr>" becomes ["<f0>a", "<f1>b"], and Pattern.split drops
                // the trailing empty string.
                Pattern pattern = Pattern.compile("</t>|</f[0-9]+>|</dr>");
                String[] nomore = pattern.split(lineminusid);
                for (String s : nomore) {
                }


                // Records that come before any <t> line have no prefix and are skipped.
                if (pMode == MODE_RESTORE
                        && lPrefix != null && !lPrefix.equals("")) {

                    nomore = pattern.split(lineminusid);
                    dispatchRecord(pActivity, pDatabaseHelper,lPrefix, id, nomore, pPartialRestore);

                }


            } // end while


            // In partial mode, finishRestore runs only after every record has been read without
            // error, so the flags reset before the loop and the delete calls after it always
            // bracket the full import.
            if (transaction_error == false) {
                if (pMode == MODE_RESTORE && pPartialRestore == true) {
                    finishRestore(pActivity, pDatabaseHelper);
                }
            }


            if (transaction_error == false) {
                pDatabaseHelper.getWritableDatabase().setTransactionSuccessful();
            }


        } catch (Exception e) {
            e.printStackTrace();
            transaction_error = true;
        } finally {
            // Always runs. A break on a bad line or an exception leaves the transaction unmarked,
            // so it rolls back.
            pDatabaseHelper.getWritableDatabase().endTransaction();
            try {
                if (cipherInputStream != null) {
                    cipherInputStream.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex) {

            }
        }

        // Runs before the error check, so alarms are rescheduled from whatever the database now
        // holds, even when the restore was rolled back.
        try {
            AlarmScheduler lAlarmScheduler = new AlarmScheduler();
            lAlarmScheduler.rescheduleAll(pActivity, pDatabaseHelper);

        } catch (Exception e) {
            e.printStackTrace();
        }


        WidgetUpdater.setStateFlag(pActivity, pDatabaseHelper, 1);

        // The version stamp is set 3000 ms ahead of the current time.
        WidgetUpdater.setVersionStamp(pActivity, pDatabaseHelper, System.currentTimeMillis() + 3000L);

        try {
            // The fully qualified app.data.AlarmScheduler is a different class from the imported
            // reminder.alarm.AlarmScheduler used above.
            app.data.AlarmScheduler lRefreshScheduler = new app.data.AlarmScheduler();
            lRefreshScheduler.saveStamp(pActivity, System.currentTimeMillis(), 1);
            lRefreshScheduler.saveStamp(pActivity, System.currentTimeMillis(), 2);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // On failure, the extracted data and info files stay in the backup folder.
        if (transaction_error == true) return false;



        // Delete the extracted files

        File lOutputFile = new File(texttoImport);
        if (lOutputFile.exists()) {
            lOutputFile.delete();
        }
        File lInfoFile = new File(lBackupFolder + File.separator + "info.dat");
        if (lInfoFile.exists()) {
            lInfoFile.delete();
        }


        if (cipherInputStream == null) return false;

        try {
            cipherInputStream.close();
            fis.close();
        } catch (Exception e) {

        }


        return true;
    }


    /**
     * Full restore empties every listed module inside the open transaction before any record is
     * imported, so a later parse error brings the old rows back.
     */
    private static void restoreAllModules(Activity pActivity, DatabaseHelper pDatabaseHelper, boolean pPartialRestore) {
        BookmarksBackup.deleteAll(pActivity, pDatabaseHelper);
        ColorLookup.deleteAll(pActivity, pDatabaseHelper);
        AppointmentDataAccess.deleteAll(pActivity, pDatabaseHelper);
        DescriptionStore.deleteAll(pActivity, pDatabaseHelper);
        AlarmStore.deleteAllAndCheckOne(pActivity, pDatabaseHelper);
        RowStore.deleteAll(pActivity, pDatabaseHelper);
        ItemStore.deleteAll(pActivity, pDatabaseHelper);
        DiscountRecords.deleteAll(pActivity, pDatabaseHelper);
        NoteRecords.clearAll(pActivity, pDatabaseHelper);
        ReportDao.deleteAll(pActivity, pDatabaseHelper);
        ScheduleDao.deleteAll(pActivity, pDatabaseHelper);
        NoteTable.deleteAll(pActivity, pDatabaseHelper);


    }


    /**
     * Partial restore keeps existing rows and only resets their flags or states. finishRestore
     * later calls the matching delete methods on the same six modules.
     */
    private static void restoreModulesPartial(Activity pActivity, DatabaseHelper pDatabaseHelper, boolean pPartialRestore) {
        DiscountRecords.resetAllFlags(pActivity, pDatabaseHelper);
        BookmarksBackup.resetAllFlags(pActivity, pDatabaseHelper);
        ColorLookup.resetAllFlags(pActivity, pDatabaseHelper);
        AppointmentDataAccess.resetAllFlags(pActivity, pDatabaseHelper);
        DescriptionStore.resetAllFlags(pActivity, pDatabaseHelper);
        AlarmStore.resetAllStates(pActivity, pDatabaseHelper);
    }



    /**
     * Must run only after all records are dispatched; it is called only in partial mode and only
     * when no line failed.
     */
    private static void finishRestore(Activity pActivity, DatabaseHelper pDatabaseHelper) {
        DiscountRecords.deleteUnassigned(pActivity, pDatabaseHelper);
        BookmarksBackup.deleteUnassigned(pActivity, pDatabaseHelper);
        ColorLookup.deleteUnassigned(pActivity, pDatabaseHelper);
        AppointmentDataAccess.deleteUnassigned(pActivity, pDatabaseHelper);
        DescriptionStore.deleteUnassigned(pActivity, pDatabaseHelper);
        AlarmStore.deleteUnsetRows(pActivity, pDatabaseHelper);

    }


    /**
     * Mutable static ints compared with ==, so a caller must pass these same values.
     */
    public static int MODE_BACKUP = 1;
    public static int MODE_RESTORE = 2;


    /**
     * Writes the encrypted backup archive into the given folder.
     *
     * @return the path of the archive, or null if the output file could not be opened or written
     */
    public static String createBackup(String pOutputFolder, Context pContext, DatabaseHelper pDatabaseHelper, boolean pShare) {
        Resources lResources = pContext.getResources();
        Calendar now = Calendar.getInstance();
        SharedPreferences lPreferences = pContext.getSharedPreferences(
                pContext.getPackageName(), Context.MODE_PRIVATE);


        // The timestamp is yyyyMMdd-HHmm with zero-padded fields; a time of 9:05 gives "-0905".
        String filedatetime = String.format(Locale.getDefault(), "%tY%tm%td-%tH%tM", now, now, now, now, now);
        String prefix = "bcp";
        // Archive name is "bcp-", the timestamp, then a suffix read from a resource id. The same
        // suffix is used below to find older archives to delete.
        final String backupfilename = prefix + "-" + filedatetime + pContext.getString(2131821673);
        final String dataFileName = pContext.getString(R.string.backupfileicsname);
        String dataFilePath = pOutputFolder + "/" + dataFileName;

        // Open output file to store data
        File dataFile = new File(dataFilePath);
        // Removes any data file left by an earlier run before a new one is opened.
        if (dataFile.exists()) {
            dataFile.delete();
        }


        CipherOutputStream cipherOutputStream = null;
        FileOutputStream out = null;

        try {
            Cipher lCipher;

            lCipher = createCipher(pContext, Cipher.ENCRYPT_MODE);
            out = new FileOutputStream(dataFilePath, false);
            cipherOutputStream = new CipherOutputStream(out, lCipher);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        // Module blocks are written in this order. Restore assigns each record to the latest <t>
        // prefix, so each block needs its own marker line to reach the right module.
        try {
            writeHeader(cipherOutputStream);
            writeLines(cipherOutputStream, ServiceRecords.loadEntries(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, ColorLookup.exportAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, AppointmentDataAccess.exportAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, ItemStore.exportAsStrings(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, RowStore.exportAsStrings(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, BookmarksBackup.exportAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, DiscountRecords.serializeAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, DescriptionStore.exportAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, AlarmStore.serializeAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, NoteRecords.exportAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, ReportDao.listAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, ScheduleDao.listAll(pContext, pDatabaseHelper));
            writeLines(cipherOutputStream, NoteTable.exportAll(pContext, pDatabaseHelper));
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                cipherOutputStream.close();
                out.close();
            } catch (Exception ex) {
            }
            return null;
        }


        // close() writes the cipher's last bytes, so it must finish before the data file is put
        // into the archive.
        try {
            cipherOutputStream.flush();
            cipherOutputStream.close();
            out.close();
        } catch (Exception ex) {
            return null;
        }


        // Delete all previous backups
        try {
            File directory = new File(pOutputFolder);
            String[] files = directory.list();
            for (String fl : files) {
                if (fl.endsWith(pContext.getString(2131821673)) && fl.endsWith(dataFileName) == false) {
                    File f = new File(pOutputFolder + "/" + fl);
                    f.delete();
                }
            }
        } catch (Exception e) {
        }


        // Write backup files

        String[] filestobackup = {pContext.getString(R.string.backupfileicsname), pContext.getString(R.string.preference_file_key), "HTML"};
        // Bundles the encrypted data file, the preferences file and "HTML" under the new archive
        // name.
        BackupFileIo.createArchive(pOutputFolder, backupfilename, filestobackup);

        // The loose data file is deleted once archived, leaving only the archive in the folder.
        File lFile = new File(pOutputFolder + File.separator + pContext.getString(R.string.backupfileicsname));
        lFile.delete();

        // Share the backup files
        if (pShare) {
            permission.PermissionHelper lFileShare = new permission.PermissionHelper();
            lFileShare.shareBackup(pContext, pOutputFolder, backupfilename);
        }

        // The returned path is built from the folder and name; it does not check whether
        // createArchive succeeded.
        return pOutputFolder + File.separator + backupfilename;
    }


    /**
     * The key starts as the default key bytes. A stored password overwrites the leading bytes and
     * is cut off at the key length: a 5-byte password replaces bytes 0 to 4, and the rest stay the
     * same. If the password changes after a backup, decryption yields garbage that fails parsing,
     * and the restore rolls back. On failure the cipher is returned as is: null if getInstance
     * failed, or uninitialized if init failed.
     */
    private static Cipher createCipher(Context pContext, int pMode) {
        Cipher cipher = null;


        String pw = "REPLACE_WITH_YOUR_32_BYTE_KEY___";
        byte[] pwdata = pw.getBytes();
        try {

            SharedPreferences lPreferences = pContext.getSharedPreferences(
                    pContext.getPackageName(), Context.MODE_PRIVATE);

            // A user-entered password overrides the leading bytes of the default key
            String enteredPassword = lPreferences.getString(pContext.getString(R.string.bpp), "");
            if (enteredPassword.isEmpty() == false) {
                byte[] enteredPasswordData = enteredPassword.getBytes("UTF-8");
                System.arraycopy(enteredPasswordData, 0, pwdata, 0, enteredPasswordData.length < pwdata.length ? enteredPasswordData.length : pwdata.length);
            }


            SecretKeySpec key = new SecretKeySpec(pwdata, "AES");

            IvParameterSpec ivspec = new IvParameterSpec(iv);

            // CFB8 is a stream mode with no padding, so the ciphertext length equals the plaintext
            // length, and lines can be read as they are decrypted.
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(pMode, key, ivspec);


            return cipher;
        } catch (Exception e) {
            e.printStackTrace();
            return cipher;
        }
    }

    /**
     * Passes one restored record to the module that owns its prefix.
     */
    private static void dispatchRecord(Activity pActivity,
                                       DatabaseHelper pDatabaseHelper,
                                       String prefix,
                                       long id,
                                       String[] dtrlower,
                                       boolean pPartialRestore) {


        // Need to pass to restore method of the module the prefix and the array of fields.
        // Each restore method of each module does whatever processing it wants with the received data fields.


        if (prefix.equals(pActivity.getResources().getString(R.string.saf))) {
            ServiceRecords.saveEntries(pActivity, pDatabaseHelper, dtrlower);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.appoint))) {
            AppointmentDataAccess.restore(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.checklist))) {
            ItemStore.restore(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.rows))) {
            RowStore.restore(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.colors))) {
            ColorLookup.restore(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.bookmarks))) {
            BookmarksBackup.restore(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.eAlert))) {
            DiscountRecords.saveParsedValues(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.eDescription))) {
            DescriptionStore.restore(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.eSchedule))) {
            AlarmStore.importRow(pActivity, pDatabaseHelper, id, dtrlower, pPartialRestore);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.historyAlert))) {
            NoteRecords.importRecord(pActivity, pDatabaseHelper, id, dtrlower);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.notes))) {
            NoteTable.importNote(pActivity, pDatabaseHelper, id, dtrlower);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.reports))) {
            ReportDao.updateFromStrings(pActivity, pDatabaseHelper, id, dtrlower);
        } else if (prefix.equals(pActivity.getResources().getString(R.string.schedules))) {
            ScheduleDao.updateFromStrings(pActivity, pDatabaseHelper, id, dtrlower);
        }


    }

}
