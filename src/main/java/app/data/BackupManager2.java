/*
 * Writes and reads the app's encrypted backup file. exportBackup encrypts a header line and every
 * module's exported text lines into a timestamped .ddsb file, then deletes the older .ddsb files
 * in that folder. importBackup decrypts such a file line by line inside one database transaction,
 * can wipe the module tables first, checks each table tag, parses the row id and fields, and
 * passes each row to dispatchAction, which routes it to its store. Both directions use
 * createCipher, so a file only reads back with the same stored backup password. After an import,
 * alarms are rescheduled and two timestamps are saved.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

public abstract class BackupManager2 {
    /**
     * These values go straight to Cipher.init, where 1 and 2 are Cipher.ENCRYPT_MODE and
     * Cipher.DECRYPT_MODE. importBackup also writes rows only when its mode equals MODE_DECRYPT.
     */
    public static int MODE_ENCRYPT = 1, MODE_DECRYPT = 2;
    /** The backup format AppConfigActivity restores. */
    public static int CURRENT_FORMAT = BackupManager.MODE_RESTORE;

    /**
     * A fixed IV shared by encryption and decryption. Both sides must use the same bytes, or the
     * decrypted lines cannot be parsed.
     */
    private static final byte[] iv =
            { 0x36, (byte)0xB4, (byte)0xAD, 0x73,
                    (byte)0xF1, 0x56, (byte)0xB8, (byte)0xBE,
                    (byte)0xD4, 0x6F, (byte)0x9A, (byte)0x8E,
                    (byte)0xA8, 0x24, (byte)0xDA, 0x4C};

    /**
     * When clearPlanning is true, this empties each module's table before a restore, so imported
     * rows replace the existing data rather than join it. It runs after importBackup has opened
     * its transaction. ServiceRecords is not cleared here.
     */
    private static void refreshModules(Activity context, DatabaseHelper dbHelper, boolean clearPlanning) {
        if (!clearPlanning) return;
        BookmarksBackup.deleteAll(context, dbHelper);
        ColorLookup.deleteAll(context, dbHelper);
        AppointmentDataAccess.deleteAll(context, dbHelper);
        DescriptionStore.deleteAll(context, dbHelper);
        AlarmStore.deleteAllAndCheckOne(context, dbHelper);
        RowStore.deleteAll(context, dbHelper);
        ItemStore.deleteAll(context, dbHelper);
        DiscountRecords.deleteAll(context, dbHelper);
        NoteRecords.clearAll(context, dbHelper);
        ReportDao.deleteAll(context, dbHelper);
        ScheduleDao.deleteAll(context, dbHelper);
        NoteTable.deleteAll(context, dbHelper);
    }
    /**
     * Writes one fixed Base64 line as the first line of the file. Write failures are ignored here.
     */
    private static void writeHeader(CipherOutputStream writer) {
        try {
            writer.write((encodeBase64("dsflb") + "\n").getBytes());
        } catch (Exception e) { }
    }

    /**
     * Writes each element as one line, casting it to String; null elements are skipped and a null
     * list writes nothing. An I/O failure is rethrown as a RuntimeException so that exportBackup's
     * catch aborts the whole export.
     */
    private static void writeLines(CipherOutputStream writer, ArrayList list){
        if (list != null) {
            for (Object o : list) {
                String line = (String) o;
                if (line == null) continue;
                try {
                    writer.write((line + "\n").getBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Returns the full path of the new backup. Returns null if the cipher or file cannot be set
     * up, a module write fails, or closing fails.
     */
    public static String exportBackup(String bckpCopyPath, Activity context, DatabaseHelper dbHelper){
        context.getResources();
        Calendar now = Calendar.getInstance();
        // The name has the form bcp-YYYYMMDD-HHMM.ddsb, built from the current time. A second
        // export in the same minute gets the same name, which is why any existing file is deleted
        // first.
        String backupName = "bcp-" + String.format(Locale.getDefault(), "%tY%tm%td-%tH%tM", now, now, now, now, now) + ".ddsb";
        String fileName = bckpCopyPath + "/" + backupName;
        File file = new File(fileName);
        if (file.exists()) file.delete();
        FileOutputStream fos;
        Cipher cipher;
        CipherOutputStream writer;
        try {
            cipher = createCipher(context, MODE_ENCRYPT);
            fos = new FileOutputStream(fileName, false);
            writer = new CipherOutputStream(fos, cipher);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The header must come first, because importBackup discards exactly one line before it
        // parses rows.
        writeHeader(writer);
        try {
            writeLines(writer, ServiceRecords.loadEntries(context, dbHelper));
            writeLines(writer, ColorLookup.exportAll(context, dbHelper));
            writeLines(writer, AppointmentDataAccess.exportAll(context, dbHelper));
            writeLines(writer, ItemStore.exportAsStrings(context, dbHelper));
            writeLines(writer, RowStore.exportAsStrings(context, dbHelper));
            writeLines(writer, BookmarksBackup.exportAll(context, dbHelper));
            writeLines(writer, DiscountRecords.serializeAll(context, dbHelper));
            writeLines(writer, DescriptionStore.exportAll(context, dbHelper));
            writeLines(writer, AlarmStore.serializeAll(context, dbHelper));

            writeLines(writer, NoteRecords.exportAll(context, dbHelper));
            writeLines(writer, NoteTable.exportAll(context, dbHelper));
            writeLines(writer, ReportDao.listAll(context, dbHelper));
            writeLines(writer, ScheduleDao.listAll(context, dbHelper));
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                writer.close();
            } catch (Exception ignored) {
            }
            try {
                fos.close();
            } catch (Exception ignored) {
            }
            return null;
        }

        try {
            // Closing the CipherOutputStream finishes the cipher and also closes fos, so the
            // fos.close that follows is a second close.
            writer.flush();
            writer.close();
            fos.close();
        } catch (Exception e) {
            return null;
        }
        // delete old backups except this one
        try {
            // This step is only reached after a successful close, so a failed export never removes
            // older backups. Every name ending in .ddsb except the new one is deleted. If the
            // folder cannot be listed, the exception is swallowed and the path is still returned.
            File folder = new File(bckpCopyPath);
            String[] files = folder.list();
            for (String f : files) {
                if (f.endsWith(".ddsb") && !f.endsWith(backupName))
                    new File(bckpCopyPath + "/" + f).delete();
            }

        } catch(Exception e) { }
        return fileName;
    }

    /**
     * Builds an AES cipher in CFB8 mode without padding, so the output has exactly as many bytes
     * as the input and can be decrypted and read line by line. Returns null if the setup throws.
     */
    private static Cipher createCipher(Context context, int mode){
        byte[] keyBytes = "REPLACE_WITH_YOUR_32_BYTE_KEY___".getBytes();
        Cipher cipher = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            String pass = sp.getString(context.getString(R.string.bpp), "");

            // The password comes from the package-named SharedPreferences under the key in
            // R.string.bpp. An empty or missing password leaves the built-in key bytes unchanged.
            if (!pass.isEmpty()) {
                // overlay the stored backup password onto the default key
                byte[] passBytes = pass.getBytes("UTF-8");
                // Copies min(password length, key length) bytes over the start of the key, so the
                // key's length never changes. For example, a 5-byte password replaces bytes 0 to 4
                // only, and a password longer than the key is cut to the key's length.
                System.arraycopy(passBytes, 0, keyBytes, 0, (passBytes.length < keyBytes.length) ? passBytes.length : keyBytes.length);
            }
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(mode, keySpec,  ivSpec);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    /**
     * Uses the platform default charset and inserts no line breaks, so the result always fits on
     * one backup line.
     */
    public static String encodeBase64(String line){
        return Base64.encodeToString(line.getBytes(), Base64.NO_WRAP);
    }

    public static String decodeBase64(String encoded){
        return new String(Base64.decode(encoded.getBytes(), Base64.NO_WRAP));
    }

    // routes one backup row to the table it belongs to
    private static void dispatchAction(Activity context, DatabaseHelper dbHelper, String action, long id, String[] fields, boolean clearPlanning){
        // Compares the current tag with string resources in order and stops at the first match. A
        // tag that matches none of them is skipped without error.
        if (action.equals(context.getResources().getString(R.string.saf))){
            ServiceRecords.saveEntries(context, dbHelper, fields);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.appoint))){
            AppointmentDataAccess.restore(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.checklist))){
            ItemStore.restore(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.rows))){
            RowStore.restore(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.colors))){
            ColorLookup.restore(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.bookmarks))){
            BookmarksBackup.restore(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.eAlert))){
            DiscountRecords.saveParsedValues(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.eDescription))){
            DescriptionStore.restore(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.eSchedule))){
            AlarmStore.importRow(context, dbHelper, id, fields, clearPlanning);
            return;
        }
        // The last four handlers receive only the id and fields, never the clearPlanning flag.
        if (action.equals(context.getResources().getString(R.string.historyAlert))){
            NoteRecords.importRecord(context, dbHelper, id, fields);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.notes))){
            NoteTable.importNote(context, dbHelper, id, fields);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.reports))){
            ReportDao.updateFromStrings(context, dbHelper, id, fields);
            return;
        }
        if (action.equals(context.getResources().getString(R.string.schedules))){
            ScheduleDao.updateFromStrings(context, dbHelper, id, fields);
        }
    }

    /**
     * Returns true only when the file is readable, the cipher streams opened, and reading reached
     * the end of file with no bad tag, bad id or exception. The alarm and timestamp steps run
     * whatever the result.
     */
    public static boolean importBackup(boolean deleteOldData, int  mode, String backupFilePath, Activity context, DatabaseHelper dbHelper) {
        boolean fail = false;
        try {
            // An unreadable file returns false before any transaction starts or any data is
            // deleted.
            if (!new File(backupFilePath).canRead()) {
                return false;
            }
        } catch(Exception e) { }

        CipherInputStream reader = null;
        FileInputStream fis = null;
        try {
            // Everything from here to endTransaction in the finally block, including the deletes
            // in refreshModules, runs in one transaction. It is marked successful only when the
            // end of file is reached.
            dbHelper.getWritableDatabase().beginTransaction();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            Cipher cipher = createCipher(context, MODE_DECRYPT);
            fis = new FileInputStream(backupFilePath);
            reader = new CipherInputStream(fis, cipher);
            BufferedReader br = new BufferedReader(new InputStreamReader(reader));
            // Wiping happens only after the streams have opened, so a file that fails to open
            // leaves every table untouched.
            refreshModules(context, dbHelper, deleteOldData);
            br.readLine(); // skip the header line
            fail = false;
            String action = null;
            // A line starting with <t> switches the current action and is then also parsed as a
            // row. A plain line is a row for the action most recently set.
            while (true) {

                String line = br.readLine();
                // Reaching the end of the stream is the only path that marks the transaction
                // successful.
                if (line == null) {
                    fail = false;
                    dbHelper.getWritableDatabase().setTransactionSuccessful();
                    break;
                }
                if (line.startsWith("<t>")) {
                    action = line.substring(line.indexOf("<t>") + "<t>".length(), line.indexOf("</t>"));
                    // only table tags "a0f" .. "a49f" are accepted
                    boolean knownTable = false;
                    // For example, "a12f" passes, while "a50f" or "b1f" ends the import as failed
                    // and rolls it back.
                    for (int i = 0; i < 50; i++) {
                        if (action.equals("a" + i + "f")) {
                            knownTable = true;
                            break;
                        }
                    }
                    if (!knownTable) {
                        fail = true;
                        break;
                    }
                }

                // The id sits between "<dr=" and one character before "<f0>", so
                // "...<dr=42><f0>x</f0>" gives "42". A line without "<f0>" throws, and the outer
                // catch turns that into a failure. A non-numeric id sets fail.
                String robotId = line.substring(line.indexOf("<dr=") + "<dr=".length(), line.indexOf("<f0>") - ">".length());
                String data = line.substring(line.indexOf("<f0>"), line.length());
                long id;
                try {
                    id = Long.parseLong(robotId);
                } catch (Exception e) {
                    id = -1;
                    fail = true;
                }
                if (fail) break;

                // Splitting on closing tags keeps each opening tag at the start of its piece:
                // "<f0>x</f0><f1>y</f1>" gives "<f0>x" and "<f1>y". Trailing empty pieces are
                // dropped.
                Pattern pattern = Pattern.compile("</t>|</f[0-9]+>|</dr>");
                for (String field : pattern.split(data)) {
                }
                // In any other mode, lines are parsed and checked but nothing is written. Rows
                // that come before the first tag line have a null action and are skipped.
                if (mode == MODE_DECRYPT) {
                    if (action!=null)
                        if (!action.equals(""))
                            dispatchAction(context, dbHelper, action, id, pattern.split(data), deleteOldData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail = true;
        }finally{
            // If setTransactionSuccessful was not called, endTransaction rolls back everything,
            // including the wipe.
            dbHelper.getWritableDatabase().endTransaction();
        }
        // This runs after both success and failure, so alarms are rebuilt from whatever the
        // database now holds.
        try {
            AlarmScheduler alarms = new AlarmScheduler();
            alarms.rescheduleAll(context, dbHelper);
        } catch(Exception e) { e.printStackTrace(); }
        // Saves the current time under stamp numbers 1 and 2, using app.data.AlarmScheduler rather
        // than the reminder.alarm class above.
        try {
            app.data.AlarmScheduler s = new app.data.AlarmScheduler();
            int val = 1;
            s.saveStamp(context, System.currentTimeMillis(), val);
            val++;
            s.saveStamp(context, System.currentTimeMillis(), val);
        } catch(Exception e) { e.printStackTrace(); }
        // A reader that was never created counts as a failure.
        if (reader == null) fail = true;
        try {
            if (reader != null) {
                reader.close();
            }
            if (fis != null) {
                fis.close();
            }
        } catch (Exception e) {

        }
        return !fail;
    }
}
