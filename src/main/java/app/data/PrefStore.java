/*
 * Keeps app settings as id/data text pairs in a settings table of a local SQLite database reached
 * through DatabaseHelper, and builds the rest of the schema with sample rows the first time it
 * runs. The static helpers loadSettings, getSettingFor and saveSettingFor each open their own
 * DatabaseHelper, do one query or write, and close it again. createTables probes each table with a
 * one-row query and creates and seeds only the tables whose probe throws. Seeded rows in later
 * tables hold row ids returned by inserts into earlier ones, so the order of the blocks matters.
 * migrateStoragePath and refreshStoragePath move the directory named by the stored storage-path
 * setting to the current external files directory and then rewrite that setting.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.core.content.ContextCompat;

import app.dialogs.FeatureGate;

import java.io.File;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import gmin.app.reservations.dds.free.R;

/**
 * The instance methods work through the Context given to the constructor, and the static helpers
 * take a Context on every call. Each path opens a fresh DatabaseHelper per operation and closes it
 * before returning, so no connection is held between calls. The one exception is
 * refreshStoragePath, which borrows a helper from its caller and leaves closing it to the caller.
 */
public class PrefStore {
	/**
	 * This is the only state an instance holds. getSetting, setSetting and createTables use it to
	 * read resource strings and to build their DatabaseHelper.
	 */
	private Context context;
	
	private final boolean initialized = false;
	
	/**
	 * The constructor only stores the Context and touches no database. Tables appear only when
	 * createTables runs, so a PrefStore can be built before the schema exists.
	 */
	public PrefStore(Context implContext) {
		this.context = implContext;
	}

	/**
	 * Reports whether the settings table can be queried and returns at least one row. A missing
	 * table and an empty table both give false, because query throws on a missing table and the
	 * catch turns that into false. createTables uses false to decide whether to build and seed the
	 * settings table. The storage-path methods use it to bail out before any row exists.
	 */
	private static boolean hasRows( Context context, DatabaseHelper pdb ) {
        Resources resources = context.getResources();
        String tableName=resources.getString(R.string.table_settings);
        try {
        	// With a limit of "1" the cursor holds zero or one row, so a count of exactly 1 means
        	// the table exists and has data. Only the id column is fetched, because the content of
        	// the row does not matter here.
        	Cursor c = pdb.getWritableDatabase().query( tableName, new String[] { context.getString(R.string.c_id) }, "", new String[]{}, "", "", "", "1" );
        	if (c.getCount()==1) return true;
        } catch (Exception ignore) {}
        return false;
	}
	
	/**
	 * Reads every row of the settings table into one ContentValues, using the id column as the key
	 * and the data column as the string value. If the query throws, for example before
	 * createTables has run, dbOK stays false and the method returns an empty ContentValues instead
	 * of failing. The caller cannot tell "no table" from "no rows".
	 */
	public static ContentValues loadSettings( Context context ) {
		ContentValues pi = new ContentValues();
		
		Resources resources = context.getResources();	
        
        String tableName=resources.getString(R.string.table_settings);
		
        DatabaseHelper pdb = new DatabaseHelper(context);
        
        // dbOK is set only after query returns. A thrown query therefore skips the row loop, while
        // an empty table still enters the checks and simply finds no first row.
        boolean dbOK = false;
        
        // These column names come from string resources and must match the names used in the
        // CREATE TABLE for the settings table in createTables. Otherwise getColumnIndex below
        // returns -1 and getString fails.
        String[] from = new String[]{ context.getResources().getString(R.string.c_id), context.getResources().getString(R.string.c_data) };
    	Cursor c = null;
    	try {
    		// With no selection and no limit every setting is returned, in no guaranteed order.
    		// Callers must look values up by key, not by position.
    		c = pdb.getWritableDatabase().query( tableName, 
    										     from, null, null, null, null, null, null);
    		dbOK=true;
    	} catch (Exception ignore) {}

		if (dbOK)
			if (c!=null) {
				// moveToFirst returns false on an empty cursor. The do/while body therefore runs
				// only when at least one row exists, and it advances until moveToNext runs past
				// the last row.
				if (c.moveToFirst()) {
					do {
						// ContentValues.put replaces an existing key, so a repeated id would keep
						// only the last row read. The settings table that createTables builds
						// makes id the PRIMARY KEY, so each id appears once.
						pi.put(c.getString(c.getColumnIndex(context.getResources().getString(R.string.c_id))),
								c.getString(c.getColumnIndex(context.getResources().getString(R.string.c_data))));
					} while (c.moveToNext());
				}
			}
		
				
		// The cursor is closed before the helper. When the query threw, c is still null and only
		// the helper is closed.
		if (c!=null) c.close();
		
		pdb.close();
		return pi;
	}
	
	/**
	 * Returns the data text stored for one setting id, or null when no row matches or the query
	 * fails. A row whose data column is NULL also gives null. The id is bound through a "?"
	 * placeholder rather than pasted into the SQL, so any characters in it are matched literally.
	 * A null id makes the bind fail inside the try, and that also ends as null.
	 */
	public static String getSettingFor( Context context, String id ) {
		String s = null;
		
        DatabaseHelper pdb = new DatabaseHelper(context);
        ContentValues pi = new ContentValues();

        String[] cols = new String[]{ context.getResources().getString(R.string.c_id), context.getResources().getString(R.string.c_data) };
	    // The selection has a single placeholder, and lookFor supplies its one argument. Adding a
	    // condition here means adding a matching entry to lookFor in the same position.
	    String sel = context.getString(R.string.c_id) + " = ?";
	    String lookFor[] = { id };
        String tableName=context.getResources().getString(R.string.table_settings);

    	Cursor c = null;
    	try {
    		c = pdb.getWritableDatabase().query( tableName, 
    				cols, sel, lookFor, null, null, null, null);
        	// Only the first row is read. With id as PRIMARY KEY at most one row can match anyway.
        	if (c!=null) {
        		if (c.moveToFirst()) {
        			s=c.getString(c.getColumnIndex(context.getResources().getString(R.string.c_data)));
        		}
			}

    	} catch (Exception ignore) {}
        
    	// Cleanup runs whether or not the try succeeded, because c stays null when query threw
    	// before assigning it.
    	if (c!=null) c.close();
    	pdb.close();
		
		return s;
	}

	/**
	 * Moves a file or a whole directory tree from one path to another, one entry at a time. A
	 * directory is handled by moving each child to a child of the same name under the target and
	 * then deleting the now-empty source. A plain file is renamed into place after its parent
	 * directories are created. Any step that reports failure throws RuntimeException at once,
	 * which can leave the tree half moved. For example, moving /a holding x gives /b/x, then /a is
	 * deleted. An empty source directory is simply deleted, and no target directory is created for
	 * it.
	 */
	private static void moveFiles( File from, File to ) {
		if (from.isDirectory()) {
			// Recursion goes as deep as the directory tree. Each child keeps its own name, so the
			// relative layout under the target matches the source.
			for (File f : from.listFiles()) {
				moveFiles( f, new File( to, f.getName() ) );
			}
			// File.delete removes only an empty directory, so this must come after the loop. A
			// child that could not be moved leaves the directory non-empty, and the move stops
			// here.
			if (!from.delete()) throw new RuntimeException();
		} else {
			// The target's parent is created on demand. This is how target directories come into
			// being, since directories are never created directly while recursing.
			if (!to.getParentFile().exists()) 
				if (!to.getParentFile().mkdirs()) throw new RuntimeException();
			// renameTo reports failure with false rather than an exception. Turning that into
			// RuntimeException gives callers a single failure signal to catch.
			if (!from.renameTo(to)) throw new RuntimeException();
		}
	}
	
	/**
	 * Writes one setting as an upsert. It first updates the data of any row with this id, and
	 * inserts a new row only when the update touched nothing. Errors from update are not caught
	 * here, so they reach the caller and skip pdb.close.
	 */
	public static void saveSettingFor( Context context, String id, String data ) {
        DatabaseHelper pdb = new DatabaseHelper(context);
        ContentValues pi = new ContentValues();
	    String lookFor[] = { id };
        String where = context.getString(R.string.c_id) + " = ?";
        String tableName=context.getResources().getString(R.string.table_settings);
        pi.clear();
        // Concatenating with "" turns any object into text, and a null data becomes the
        // four-letter text "null". For example, saveSettingFor(ctx, id, null) stores "null", and a
        // later getSettingFor returns that text rather than null.
        pi.put(context.getString(R.string.c_data), "" + data );
        // update returns the number of rows changed. 0 means no row has this id yet, which sends
        // control to the insert branch.
        if (pdb.getWritableDatabase().update(tableName, pi, where, lookFor) == 0) {
            // no row for this setting yet: add it
            pi.put(context.getString(R.string.c_id), id);
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
            // not checked. A failed insert leaves the setting absent without any signal.
            pdb.getWritableDatabase().insert(tableName, null, pi);
        }
        // The helper is closed on both paths, whether or not the insert ran.
        pdb.close();
	}

	/**
	 * Moves stored data to the current primary external files directory and records the new
	 * location as the storage-path setting. It does nothing when external storage gives no
	 * directory or when the settings table is missing or empty. The new path is the first external
	 * files directory plus the default storage folder name. When the stored path differs from it,
	 * the old tree is moved first and the setting is rewritten only if the move worked, or if the
	 * old path is gone anyway.
	 */
	public static void migrateStoragePath( Context context ) {
        // getExternalFilesDirs puts the primary storage at index 0. That entry is null when the
        // storage is not available, and then neither a move nor an update is attempted.
        if (ContextCompat.getExternalFilesDirs(context, null)[0]==null) return;

        DatabaseHelper pdb = new DatabaseHelper(context);
        ContentValues pi = new ContentValues();
        String where = context.getString(R.string.c_id) + " = ?";
        String lookFor[] = { context.getString(R.string.sp_StoragePath) };
        String tableName=context.getResources().getString(R.string.table_settings);
        
        // On a fresh install the settings table does not exist yet. This early return stops the
        // method from writing a path before createTables has seeded one, and it closes the helper
        // opened just above.
        if (!hasRows(context,pdb)) {
            pdb.close();
            return;
        }
        
        // getSettingFor opens and closes its own DatabaseHelper, separately from pdb. It returns
        // null when no storage-path row exists.
        String oldStoragePath = getSettingFor( context, context.getString(R.string.sp_StoragePath) );
        // Concatenating a File with a String uses the File's path. For example, a files directory
        // of /x/files and a folder name f gives /x/files/f, which is the same formula createTables
        // uses when it seeds this setting.
        String storagePath    = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(R.string.settings_DefaultStoragePath);
        
        // A null stored path skips the move but still reaches the update below. An unchanged path
        // also skips the move, so repeated calls do no file work.
        if (oldStoragePath!=null && !oldStoragePath.equals(storagePath)) {
    		// When moveFiles throws, the trace is printed. If the old path still exists, the
    		// helper is closed and the method returns, so the setting keeps naming where the data
    		// really is. If the old path is gone even though the move threw, execution falls
    		// through and the new path is recorded.
    		try {
        		moveFiles(new File(oldStoragePath), new File(storagePath));
    		} catch (Exception ex) { ex.printStackTrace(); if (new File(oldStoragePath).exists()) { pdb.close(); return; } }
        }
                
        pi.clear();
        // Both columns are put, so the update also writes the id column with the value it already
        // has. The WHERE clause limits the update to the storage-path row.
        pi.put(context.getString(R.string.c_id), context.getString(R.string.sp_StoragePath));
        pi.put(context.getString(R.string.c_data), storagePath);
        
        try {
        	// This is an update only. When no storage-path row exists nothing is written, unlike
        	// saveSettingFor, which inserts in that case. Errors are swallowed.
        	pdb.getWritableDatabase().update(tableName, pi, where, lookFor);
        } catch (Exception ignore) {}

        pdb.close();
	}
	
	/**
	 * Does the same move-and-record as migrateStoragePath, but through a DatabaseHelper owned by
	 * the caller. It never closes pdb, so the caller can keep using the helper afterwards and must
	 * close it itself. Early returns likewise leave pdb open.
	 */
	public static void refreshStoragePath( Context context, DatabaseHelper pdb ) {		
        if (ContextCompat.getExternalFilesDirs(context, null)[0]==null) return;

        ContentValues pi = new ContentValues();
        String where = context.getString(R.string.c_id) + " = ?";
        String lookFor[] = { context.getString(R.string.sp_StoragePath) };
        String tableName=context.getResources().getString(R.string.table_settings);

        // Returns without writing when the settings table is missing or empty, just as
        // migrateStoragePath does, but without closing the borrowed helper.
        if (!hasRows(context,pdb)) return;
        
        // The old path is read through getSettingFor, which opens its own helper even though pdb
        // is available.
        String oldStoragePath = getSettingFor( context, context.getString(R.string.sp_StoragePath) );
        String newStoragePath = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(R.string.settings_DefaultStoragePath);

        if (newStoragePath==null) return;
        
        // The nested checks match migrateStoragePath: a move happens only when a path is stored
        // and differs from the computed one.
        if (oldStoragePath!=null)
	        if (!oldStoragePath.equals(newStoragePath)) {
	    		// On failure, a still-existing old path makes the method return with the setting
	    		// unchanged. Otherwise the new path is recorded below.
	    		try {
	        		moveFiles(new File(oldStoragePath), new File(newStoragePath));
	    		} catch (Exception ex) { ex.printStackTrace(); if (new File(oldStoragePath).exists()) return; }
	        }
                
        pi.clear();
        pi.put(context.getString(R.string.c_id), context.getString(R.string.sp_StoragePath));
        pi.put(context.getString(R.string.c_data), newStoragePath);
        
        try {
        	// Rewrites only an existing storage-path row, and any database error is ignored.
        	pdb.getWritableDatabase().update(tableName, pi, where, lookFor);
        } catch (Exception ignore) {}
	}
	
	/**
	 * Instance counterpart of getSettingFor that uses the stored context. It has the same results:
	 * the data text of the first matching row, or null when there is no row, the data is NULL, or
	 * the query fails.
	 */
	public String getSetting( String id ) {
		String s = null;
		
        DatabaseHelper pdb = new DatabaseHelper(context);
        ContentValues pi = new ContentValues();

        String[] cols = new String[]{ context.getResources().getString(R.string.c_id), 
        		context.getResources().getString(R.string.c_data) };
	    String sel = context.getString(R.string.c_id) + " = ?";
	    String lookFor[] = { id };
        String tableName=context.getResources().getString(R.string.table_settings);

    	Cursor c = null;
    	try {
    		c = pdb.getWritableDatabase().query( tableName, 
    				cols, sel, lookFor, null, null, null, null);
        	if (c!=null) {
        		if (c.moveToFirst()) {
        			s=c.getString(c.getColumnIndex(context.getResources().getString(R.string.c_data)));
        		}
			}

    	} catch (Exception ignore) {}
        
    	if (c!=null) c.close();
    	pdb.close();
		
		return s;
	}
	
	/**
	 * Creates every table the app uses and fills the new ones with default or sample rows. Each
	 * table is probed with a one-row query, and only a table whose probe throws is created. An
	 * existing but empty table is therefore never reseeded. Row ids returned by earlier inserts
	 * are kept in arrays (nInt, fId, nbInt, tId, cId) and written into later rows as links. The
	 * locale argument must be non-null whenever the settings table is being created, because its
	 * length is read there. Exceptions from insertOrThrow are not caught and leave the method
	 * early.
	 */
	public boolean createTables(String locale) {
		// create tables and initial data
		Resources resources = this.context.getResources();
		
        DatabaseHelper pdb = new DatabaseHelper(context);
        
        // pi is replaced with a fresh ContentValues at the start of most blocks and cleared before
        // each row, so no column from one row leaks into the next.
        ContentValues pi;
        
        // Every table except the settings table has an _id column, and this single-column
        // projection is what the probes query. The settings table is probed through hasRows
        // instead.
        String[] cols = new String[]{ "_id" };
        String table;
        String sql;

        // *******************************************************************************
	    // ***                              settings table                             ***
	    // *******************************************************************************
        String settingsTable = resources.getString(R.string.table_settings);  

		// false covers both a missing and an empty settings table. In the empty case the CREATE
		// below fails because the table already exists, and the labelled break skips all seed
		// inserts.
		boolean exists = hasRows(this.context, pdb);
		
		// The label lets a failed CREATE TABLE abandon the whole settings block with break,
		// without throwing and without running the inserts that would then fail.
		settings:
		if (!exists) {
		    // id is the TEXT PRIMARY KEY, so each setting id can appear once. insertOrThrow below
		    // throws if two seed rows share an id.
		    sql="CREATE TABLE " + settingsTable + "(" +
		    		resources.getString(R.string.c_id) + " TEXT PRIMARY KEY," +
		    		resources.getString(R.string.c_data) + " TEXT )"; 

		    try {
		    	pdb.getWritableDatabase().execSQL(sql);	
			} catch (Exception ignore) { break settings; }
	    	
		    // Version, locale and locking are set again in every block that creates a table. Each
		    // block therefore leaves the database with the same settings whichever tables happened
		    // to be missing.
		    pdb.getWritableDatabase().setVersion(1);
		    pdb.getWritableDatabase().setLocale(Locale.getDefault());
		    pdb.getWritableDatabase().setLockingEnabled(true);
		    
		    pi = new ContentValues();
		    pi.clear();
		    // Every seed row pairs a key read from a string resource with a default data value.
		    // Changing a default here affects only fresh installs, because existing tables are
		    // never reseeded.
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820663));
		    pi.put(resources.getString(R.string.c_data), "7");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);
	
		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820664));
		    pi.put(resources.getString(R.string.c_data), "22");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820709));
		    // An Integer put into the TEXT data column is stored as text through SQLite column
		    // affinity. Readers such as getSettingFor therefore get a string back.
		    pi.put(resources.getString(R.string.c_data), resources.getInteger(2131361810));
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820662));
		    pi.put(resources.getString(R.string.c_data), "1");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820708));
		    pi.put(resources.getString(R.string.c_data), "14");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820705));
		    pi.put(resources.getString(R.string.c_data), "ALWAYS");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);
		    
		    // A locale shorter than two characters falls back to "en". For example, "" becomes
		    // "en", while "de" and "pt_BR" are kept as given.
		    if (locale.length()<2) locale = "en";
		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(R.string.sp_Locale));
		    pi.put(resources.getString(R.string.c_data), locale);
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820710));
		    pi.put(resources.getString(R.string.c_data), "From/Von/Od Android App");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820702));
		    // Concatenating with "" turns the integer resource into a string before it is stored,
		    // which gives the same text result as the plain Integer put above.
		    pi.put(resources.getString(R.string.c_data), "" + resources.getInteger(2131361800));
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820707));
		    pi.put(resources.getString(R.string.c_data), "-1");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820703));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820704));
		    pi.put(resources.getString(R.string.c_data), "");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(R.string.default_ringtone_title));
		    pi.put(resources.getString(R.string.c_data), "");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(R.string.sp_Features));
		    // The features value is "N" only when the device can handle neither SMS nor voice. If
		    // either one is available it is "Y".
		    if ((!PhoneActions.isSmsCapable(context)) && (!PhoneActions.isVoiceCapable(context)))
		    	pi.put(resources.getString(R.string.c_data), "N");
		    else
		    	pi.put(resources.getString(R.string.c_data), "Y");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);
		    
		    FeatureGate fg = new FeatureGate();
						
	        // set the default storage path

            String storagePath = ContextCompat.getExternalFilesDirs(this.context, null)[0] + File.separator + this.context.getString(R.string.settings_DefaultStoragePath);
            
            // The storage path uses the same formula as migrateStoragePath and refreshStoragePath.
            // On a fresh install those methods therefore find the stored and computed paths equal
            // and move nothing.
            pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(R.string.sp_StoragePath));
		    pi.put(resources.getString(R.string.c_data), storagePath);
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

            File f2 = new File(storagePath);
            
            // mkdirs reports failure by returning false, and that result is ignored. The setting
            // is stored even if the directory could not be made.
            if (!f2.isDirectory()) {
            	try { f2.mkdirs(); } catch (Exception ignore) {}					
            }

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820649));
		    pi.put(resources.getString(R.string.c_data), "");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820650));
		    pi.put(resources.getString(R.string.c_data), "");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);
		    
			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820651));
		    // Some defaults are numbers written as text ("5", "15000", "5000"). Whoever reads them
		    // must parse them.
		    pi.put(resources.getString(R.string.c_data), "5");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820637));
		    pi.put(resources.getString(R.string.c_data), "15000");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(R.string.p_tone_delay2));
		    pi.put(resources.getString(R.string.c_data), "5000");
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820712));
		    pi.put(resources.getString(R.string.c_data), "" + resources.getInteger(2131361813));
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820647));
		    // Some defaults come from other string resources, so their values follow the device
		    // language at install time and do not change when the language changes later.
		    pi.put(resources.getString(R.string.c_data), resources.getString(2131820855));	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820645));
		    pi.put(resources.getString(R.string.c_data), resources.getString(2131820853));	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820646));
		    pi.put(resources.getString(R.string.c_data), resources.getString(2131820854));	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820636));
		    pi.put(resources.getString(R.string.c_data), "0");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820641));
		    pi.put(resources.getString(R.string.c_data), "-1");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820642));
		    pi.put(resources.getString(R.string.c_data), "-1");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

		    // prefix the default currency text with the locale's symbol unless it already contains it
		    String symbol = Currency.getInstance(this.context.getResources().getConfiguration().locale).getSymbol();
		    // The symbol comes from the locale of the current configuration. Currency.getInstance
		    // throws IllegalArgumentException when that locale has no country with a currency, and
		    // nothing here catches it. Example: with symbol "€" and a default text "EUR", the
		    // stored value is "€, EUR". If the text already contains the symbol, in any letter
		    // case, it is stored unchanged.
		    String currency = !resources.getString(2131821726).toUpperCase().contains(symbol.toUpperCase())
		    		? symbol + ", " + resources.getString(2131821726) : resources.getString(2131821726);
			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(R.string.sp_Currency));
		    pi.put(resources.getString(R.string.c_data), currency);	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820644));
		    pi.put(resources.getString(R.string.c_data), resources.getString(2131820851));	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820643));
		    pi.put(resources.getString(R.string.c_data), resources.getString(2131820850));	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820639));
		    pi.put(resources.getString(R.string.c_data), "0");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820638));
		    pi.put(resources.getString(R.string.c_data), "0");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820656));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820652));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820657));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820653));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820654));
		    pi.put(resources.getString(R.string.c_data), "0");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820655));
		    pi.put(resources.getString(R.string.c_data), "0");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820661));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820660));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820659));
		    pi.put(resources.getString(R.string.c_data), "");	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);

			pi.clear();
		    pi.put(resources.getString(R.string.c_id), resources.getString(2131820658));
		    pi.put(resources.getString(R.string.c_data), resources.getString(2131821988));	
		    pdb.getWritableDatabase().insertOrThrow(settingsTable, null, pi);
		}
		
        // nInt receives the row ids of the 15 rows seeded into the next table (slots 0 to 14 of
        // 20). Contact and event rows further down copy these ids. If that table already existed,
        // every slot stays 0.
        long[] nInt=new long[20];
        
		// From here on each table is probed by querying one _id. The probe throws only when the
		// table is missing, which sets dbOK to false and triggers the CREATE and the seeding.
		table = resources.getString(2131820774);
		
	    Cursor c = null;
	    // A single dbOK flag is reused for every probe below. Each probe sets it to true or false
	    // before it is tested, so a value left over from an earlier table never decides a later
	    // one.
	    boolean dbOK = false;
	    
	    try {
	    	// c is reassigned by every probe in the method. Only the cursor held at the end is
	    	// closed in the finish-up section.
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
	    } catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    		
		    // The columns have defaults, so the seed rows below need to put only the columns that
		    // differ from them.
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821105) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821103) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821106) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821107) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821101) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821104) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821102) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821099) + " INTEGER DEFAULT 1," +
		    		resources.getString(2131821100) + " INTEGER," +
		    		resources.getString(2131821016) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821051) + " INTEGER DEFAULT -1 )";

		    // A failed CREATE is ignored. The insertOrThrow calls that follow would then throw and
		    // end createTables.
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {}
	    	
		    pdb.getWritableDatabase().setVersion(1);
		    pdb.getWritableDatabase().setLocale(Locale.getDefault());
		    pdb.getWritableDatabase().setLockingEnabled(true);

		    pi = new ContentValues();
		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821159));
		    pi.put(resources.getString(2131821104), resources.getString(2131821159));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361827));
		    // Rows 0 to 14 take ColorLookup.colors entries 1 to 15 in order, so the array must
		    // have at least 16 entries.
		    pi.put(resources.getString(2131821016), ColorLookup.colors[1]);
		    // insertOrThrow returns the new row id, and that id is what later rows use to point at
		    // this row.
		    nInt[0] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821160));
		    pi.put(resources.getString(2131821104), resources.getString(2131821160));
		    // Only this second row sets that column to 1. All the other rows keep the default of
		    // 0.
		    pi.put(resources.getString(2131821102), 1);
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361828));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[2]);
		    nInt[1] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821161));
		    pi.put(resources.getString(2131821104), resources.getString(2131821161));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361829));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[3]);
		    nInt[2] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821162));
		    pi.put(resources.getString(2131821104), resources.getString(2131821162));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361830));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[4]);
		    nInt[3] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821163));
		    pi.put(resources.getString(2131821104), resources.getString(2131821163));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361831));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[5]);
		    nInt[4] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821164));
		    pi.put(resources.getString(2131821104), resources.getString(2131821164));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361832));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[6]);
		    nInt[5] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821165));
		    pi.put(resources.getString(2131821104), resources.getString(2131821165));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361833));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[7]);
		    nInt[6] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821166));
		    pi.put(resources.getString(2131821104), resources.getString(2131821166));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361834));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[8]);
		    nInt[7] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821167));
		    pi.put(resources.getString(2131821104), resources.getString(2131821167));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361835));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[9]);
		    nInt[8] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821153));
		    pi.put(resources.getString(2131821104), resources.getString(2131821153));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361821));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[10]);
		    nInt[9] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821154));
		    pi.put(resources.getString(2131821104), resources.getString(2131821154));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361822));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[11]);
		    nInt[10] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821155));
		    pi.put(resources.getString(2131821104), resources.getString(2131821155));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361823));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[12]);
		    nInt[11] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821156));
		    pi.put(resources.getString(2131821104), resources.getString(2131821156));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361824));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[13]);
		    nInt[12] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821157));
		    pi.put(resources.getString(2131821104), resources.getString(2131821157));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361825));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[14]);
		    nInt[13] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);

		    pi.clear();
		    pi.put(resources.getString(2131821103), resources.getString(2131821158));
		    pi.put(resources.getString(2131821104), resources.getString(2131821158));
		    pi.put(resources.getString(2131821100), resources.getInteger(2131361826));
		    pi.put(resources.getString(2131821016), ColorLookup.colors[15]);
		    nInt[14] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);
		}
		
	    table = resources.getString(2131820772);

	    // fId collects the ids of the non-header rows inserted below: 3 from the first group, 3
	    // from the second and 4 from the third, 10 in all. Header rows are inserted without
	    // keeping their id.
	    long[] fId=new long[15];	    
	    	    
	    try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821062) + " TEXT," +
		    		resources.getString(2131821061) + " TEXT," +
		    		resources.getString(2131821059) + " INTEGER," +
		    		resources.getString(2131821054) + " INTEGER," +
		    		resources.getString(2131821057) + " INTEGER," +
		    		resources.getString(2131821060) + " INTEGER DEFAULT 1," +
		    		resources.getString(2131821055) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821056) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821063) + " INTEGER DEFAULT -460552," +
		    		resources.getString(2131821058) + " INTEGER DEFAULT 0," + 
		    		resources.getString(2131821051) + " INTEGER DEFAULT -1 )";

		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {}

		    pdb.getWritableDatabase().setVersion(1);
		    pdb.getWritableDatabase().setLocale(Locale.getDefault());
		    pdb.getWritableDatabase().setLockingEnabled(true);

		    pi = new ContentValues();
			// fCount moves forward only for non-header rows and ends at 10. It indexes fId across
			// all three groups.
			int fCount=0;

		    // First group. Every row gets the same marker column of 1 and an order value of
		    // 10+iInt, so 10 to 13. Row 0 is the header and carries the extra flag of 1.
		    for (int iInt=0;iInt<4;iInt++) {
			    pi.clear();
			    pi.put(resources.getString(2131821054), 1);
			    pi.put(resources.getString(2131821060), 10 + iInt);
			    if (iInt==0) {
				    pi.put(resources.getString(2131821058), 1);
				    pi.put(resources.getString(2131821062), resources.getString(2131821547));
				    pi.put(resources.getString(2131821061), resources.getString(2131821544) + " 1");
				    pi.put(resources.getString(2131821057), 100 + iInt);
				    pdb.getWritableDatabase().insertOrThrow(table, null, pi);
			    } else {
			    	// For rows 1 to 3, f is 101, 102 and 103. For example, iInt 2 stores name
			    	// "102" and a title that begins with "3" and ends with " 102".
			    	int f = 100 + iInt;
				    pi.put(resources.getString(2131821062), "" + f);
				    pi.put(resources.getString(2131821061), iInt + 1 + resources.getString(2131820919) + " " + f);
				    pi.put(resources.getString(2131821059), 0);
				    pi.put(resources.getString(2131821057), f);
				    pi.put(resources.getString(2131821055), 50);
				    fId[fCount++]=pdb.getWritableDatabase().insertOrThrow(table, null, pi);
				}
		    }

		    // Second group, with order values 20 to 23. Row 0 is again the header with the flag
		    // set.
		    for (int iInt=0;iInt<4;iInt++) {
			    pi.clear();
			    pi.put(resources.getString(2131821054), 1);
			    pi.put(resources.getString(2131821060), 20 + iInt);
			    if (iInt==0) {
				    pi.put(resources.getString(2131821058), 1);
				    pi.put(resources.getString(2131821062), resources.getString(2131821309));
				    pi.put(resources.getString(2131821061), resources.getString(2131821544) + " 2");
				    pi.put(resources.getString(2131821057), 200 + iInt);
				    pdb.getWritableDatabase().insertOrThrow(table, null, pi);
			    } else {
			    	// f runs -1, 0, 1 for iInt 1 to 3. It is appended both to a resource string
			    	// for the name and, together with a second resource string, for the title.
			    	int f = iInt - 2;
				    pi.put(resources.getString(2131821062), resources.getString(2131820743) + f);
				    pi.put(resources.getString(2131821061), f + resources.getString(2131820918) + " " + f);
				    pi.put(context.getString(2131821056), -16760197);
				    pi.put(context.getString(2131821063), -1);
				    fId[fCount++]=pdb.getWritableDatabase().insertOrThrow(table, null, pi);
				}
		    }

		    // Third group, five rows with order values 30 to 34. This group has one header row and
		    // four others.
		    for (int iInt=0;iInt<5;iInt++) {
			    pi.clear();
			    pi.put(resources.getString(2131821054), 1);
			    pi.put(resources.getString(2131821060), 30 + iInt);
			    if (iInt==0) {
				    pi.put(resources.getString(2131821058), 1);
				    pi.put(resources.getString(2131821062), resources.getString(2131821295));
				    pi.put(resources.getString(2131821061), resources.getString(2131821544) + " 3");
				    pi.put(resources.getString(2131821057), 300 + iInt);
				    pdb.getWritableDatabase().insertOrThrow(table, null, pi);
			    } else {
			    	// Row 1 uses f = 1 - 8 = -7 with its own pair of resource strings and colour
			    	// value. Rows 2 to 4 use f = iInt - 5, which is -3, -2, -1.
			    	if (iInt==1) {
				    	int f = iInt - 8;
				    	pi.put(resources.getString(2131821062), resources.getString(2131820955) + f);
	    			    pi.put(resources.getString(2131821061), resources.getString(2131820954) + " " + f);
	    			    pi.put(context.getString(2131821056), -10065664);
	    			    pi.put(context.getString(2131821063), -1);
			    	} else {
				    	int f = iInt - 5;
				    	pi.put(resources.getString(2131821062), resources.getString(2131820849) + f);
	    			    pi.put(resources.getString(2131821061), resources.getString(2131820848) + " " + f);
	    			    pi.put(context.getString(2131821056), -10813412);
	    			    pi.put(context.getString(2131821063), -1);
	    			}
				    fId[fCount++]=pdb.getWritableDatabase().insertOrThrow(table, null, pi);
				}
		    }
		}

	    // nbInt[i][j] holds the row id of the j-th of four rows created for fId[i]. Events below
	    // pick entries from it.
	    long[][] nbInt = new long[20][10];
		table = resources.getString(2131820773);

		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821080) + " TEXT    DEFAULT ''," +
		    		resources.getString(2131821081) + " REAL \tDEFAULT  0.0," +
		    		resources.getString(2131821082) + " INTEGER DEFAULT  -1," +
		    		resources.getString(2131821079) + " INTEGER DEFAULT -9997 )";
	    	
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {}
	    	
		    pdb.getWritableDatabase().setVersion(1);
		    pdb.getWritableDatabase().setLocale(Locale.getDefault());

		    pi = new ContentValues();

		    // n1 and n2 hold the same resource ids, so both branches below store the same name
		    // text. Only the code value from c2 or c3 depends on the branch.
		    int[] n1 = new int[]{ 2131821189, 2131821191, 2131821197, 2131821199 };
		    int[] n2 = new int[]{ 2131821189, 2131821191, 2131821197, 2131821199 };
		    int[] n3 = new int[]{ 2131821190, 2131821192, 2131821198, 2131821200 };	    	
		    
		    // c2 and c3 are indexed by jInt like the name arrays. c2 is used for the rows of the
		    // first three fId entries, and c3 for all later ones.
		    int[] c3 = new int[]{ -9997, -9997, -9998, -9998 };
		    int[] c2 = new int[]{ -9996, -9996, -9995, -9995 };
		    
		    // fId has 15 slots and the loop covers all of them, which gives 60 rows. Slots that no
		    // earlier insert filled hold 0. The same happens for every slot when the previous
		    // table already existed.
		    for (int iInt = 0;iInt<15;iInt++) {
				for (int jInt=0;jInt<4;jInt++) {
				    pi.clear();
					// The value comes from a string resource but goes into a REAL column. SQLite
					// stores it as a number when the text is numeric.
					pi.put(resources.getString(2131821081), resources.getString(n3[jInt]));
					
					if (iInt<3) {
						pi.put(resources.getString(2131821079), c2[jInt]);				
					    pi.put(resources.getString(2131821080), resources.getString(n2[jInt]));
					} else {
					    pi.put(resources.getString(2131821079), c3[jInt]);				
					    pi.put(resources.getString(2131821080), resources.getString(n1[jInt]));    			    							    		
					}
					// Each row links back to the fId row it was made for. For example, iInt 4 and
					// jInt 2 link to fId[4] and get c3[2], which is -9998.
					pi.put(resources.getString(2131821082), fId[iInt]);	
				    nbInt[iInt][jInt]= pdb.getWritableDatabase().insertOrThrow(table, null, pi);
				}
			}
		}

	    // tId keeps the ids of the four rows below (slots 0 to 3 of 17). The snooze texts of the
	    // sample events are built from these ids.
	    long[] tId = new long[17];
	    table = resources.getString(2131820775);
	    
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821114) + " TEXT    DEFAULT ''," +
		    		resources.getString(2131821115) + " TEXT    DEFAULT ''," +
		    		resources.getString(2131821113) + " INTEGER DEFAULT  0," +
		    		resources.getString(2131821112) + " INTEGER DEFAULT  1," +
		    		resources.getString(2131821110) + " INTEGER DEFAULT -9999," +
		    		resources.getString(2131821116) + " REAL DEFAULT 0.0," +
		    		resources.getString(2131821109) + " INTEGER DEFAULT -9995," +
		    		resources.getString(2131821111) + " INTEGER DEFAULT 0)";
	    	
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {}
		    
		    pdb.getWritableDatabase().setVersion(1);
		    pdb.getWritableDatabase().setLocale(Locale.getDefault());

		    pi = new ContentValues();

			// The four arrays are parallel, with index jInt picking one row's subtitle, name, cost
			// and category.
			int[] currencySub = new int[]{ 2131821239, 2131821211, 2131821203, 2131821207 };
			int[] currencyName = new int[]{ 2131821238, 2131821210, 2131821202, 2131821206 };
			int[] currencyCost = new int[]{ 2131821240, 2131821212, 2131821204, 2131821208 };
			int[] currencyCat     = new int[]{ -9997, -9998, -9996, -9999 };

		    for (int jInt=0;jInt<4;jInt++) {
				pi.clear();
				pi.put(resources.getString(2131821114), resources.getString(currencySub[jInt]));
				pi.put(resources.getString(2131821115), resources.getString(currencyName[jInt]));
				// Only the first row is flagged 1. The other three store 0.
				if (jInt==0) pi.put(resources.getString(2131821113), 1); else
							 pi.put(resources.getString(2131821113), 0);
				// The cost resource is parsed with Double.parseDouble. A non-numeric value throws
				// NumberFormatException and ends createTables.
				pi.put(resources.getString(2131821116), Double.parseDouble(resources.getString(currencyCost[jInt])));
				pi.put(resources.getString(2131821110), currencyCat[jInt]);				
				pi.put(resources.getString(2131821111), 50);
				tId[jInt] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);
			}
		}
		
		table = resources.getString(2131820777);	
		
	    // cId keeps the ids of the six sample contacts. Events and the last table copy these ids,
	    // and they stay 0 when the contacts table already existed.
	    long[] cId = new long[20];

	    // Java already fills a new long array with zeros, so these lines only make the no-insert
	    // case explicit.
	    cId[0] = 0;
	    cId[1] = 0;
	    cId[2] = 0;
	    cId[3] = 0;
	    cId[4] = 0;
	    cId[5] = 0;
	    
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }

		// The contacts table is created with six fixed sample rows. Each row links to one of the
		// first six nInt rows, stores -1 in the second column and fills its text columns from
		// resources and literals.
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821136) + " INTEGER," +
		    		resources.getString(2131821139) + " INTEGER," +
		    		resources.getString(2131821137) + " TEXT," +
		    		resources.getString(2131821140) + " TEXT, " +
		    		resources.getString(2131821141) + " TEXT, " +
		    		resources.getString(2131821135) + " TEXT," +
		    		resources.getString(2131821134) + " TEXT DEFAULT '', " +
		    		resources.getString(2131821138) + " TEXT," +
		    		resources.getString(2131821051) + " INTEGER DEFAULT -1 )";

		    try {
		    	pdb.getWritableDatabase().execSQL(sql);	
			} catch (Exception e) {}

		    pdb.getWritableDatabase().setVersion(1);
		    pdb.getWritableDatabase().setLocale(Locale.getDefault());
		    pdb.getWritableDatabase().setLockingEnabled(true);
		    
		    pi = new ContentValues();
		    
		    pi.clear();
		    pi.put(resources.getString(2131821136), nInt[0]);
		    pi.put(resources.getString(2131821139), -1);
		    pi.put(resources.getString(2131821137), resources.getString(2131821170));
		    pi.put(resources.getString(2131821140), resources.getString(2131821168));
		    pi.put(resources.getString(2131821141), "+41601601601");
		    pi.put(resources.getString(2131821135), "ema@ema1.com");
		    // The text in this column is a shared resource string with the suffixes "_1" to "_6".
		    // That gives each of the six contacts a distinct value.
		    pi.put(resources.getString(2131821134), resources.getString(2131821659) + "_1");
		    pi.put(resources.getString(2131821138), resources.getString(2131821169));
		    // cId[0] to cId[5] take the new ids in insertion order, so the events below can refer
		    // to contacts by index.
		    cId[0] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);
		    
		    pi.clear();				    
		    pi.put(resources.getString(2131821136), nInt[1]);
		    pi.put(resources.getString(2131821139), -1);
		    pi.put(resources.getString(2131821137), resources.getString(2131821173));
		    pi.put(resources.getString(2131821140), resources.getString(2131821171));
		    pi.put(resources.getString(2131821141), "+42602602602");
		    pi.put(resources.getString(2131821135), "ema@ema2.com");
		    pi.put(resources.getString(2131821134), resources.getString(2131821659) + "_2");
		    pi.put(resources.getString(2131821138), resources.getString(2131821172));
		    cId[1] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);				    

		    pi.clear();				    
		    pi.put(resources.getString(2131821136), nInt[2]);
		    pi.put(resources.getString(2131821139), -1);
		    pi.put(resources.getString(2131821137), resources.getString(2131821176));
		    pi.put(resources.getString(2131821140), resources.getString(2131821174));
		    pi.put(resources.getString(2131821141), "+43603603603");
		    pi.put(resources.getString(2131821135), "ema@ema3.com");
		    pi.put(resources.getString(2131821134), resources.getString(2131821659) + "_3");
		    pi.put(resources.getString(2131821138), resources.getString(2131821175));
		    cId[2] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);				    
		    
		    pi.clear();
		    pi.put(resources.getString(2131821136), nInt[3]);
		    pi.put(resources.getString(2131821139), -1);
		    pi.put(resources.getString(2131821137), resources.getString(2131821179));
		    pi.put(resources.getString(2131821140), resources.getString(2131821177));
		    pi.put(resources.getString(2131821141), "+44604604604");
		    pi.put(resources.getString(2131821135), "ema@ema4.com");
		    pi.put(resources.getString(2131821134), resources.getString(2131821659) + "_4");
		    pi.put(resources.getString(2131821138), resources.getString(2131821178));
		    cId[3] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);				    
		    
		    pi.clear();
		    pi.put(resources.getString(2131821136), nInt[4]);
		    pi.put(resources.getString(2131821139), -1);
		    pi.put(resources.getString(2131821137), resources.getString(2131821182));
		    pi.put(resources.getString(2131821140), resources.getString(2131821180));
		    pi.put(resources.getString(2131821141), "+45605605605");			    
		    pi.put(resources.getString(2131821135), "ema@ema5.com");
		    pi.put(resources.getString(2131821134), resources.getString(2131821659) + "_5");
		    pi.put(resources.getString(2131821138), resources.getString(2131821181));
		    cId[4] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);				    
		    
		    pi.clear();
		    pi.put(resources.getString(2131821136), nInt[5]);
		    pi.put(resources.getString(2131821139), -1);
		    pi.put(resources.getString(2131821137), resources.getString(2131821185));
		    pi.put(resources.getString(2131821140), resources.getString(2131821183));
		    pi.put(resources.getString(2131821141), "+46606606606");
		    pi.put(resources.getString(2131821135), "ema@ema6.com");
		    pi.put(resources.getString(2131821134), resources.getString(2131821659) + "_6");
		    pi.put(resources.getString(2131821138), resources.getString(2131821184));
		    cId[5] = pdb.getWritableDatabase().insertOrThrow(table, null, pi);				    
		}
		
		table = resources.getString(2131820769);	

		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
	    // This table is only created, with no seed rows.
	    if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821010) + " INTEGER DEFAULT -1," + 
		    		resources.getString(2131821012) + " TEXT DEFAULT ''," + 
		    		resources.getString(2131821013) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821011) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821051) + " INTEGER DEFAULT -1 )";
		    
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) { }
		}
	    
		// The events table. Its DATE columns receive epoch milliseconds from
		// Calendar.getTimeInMillis, and durations are stored in milliseconds.
		table = resources.getString(2131820771);	

		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821072) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821065) + " DATE DEFAULT -1," +
		    		resources.getString(2131821064) + " DATE DEFAULT -1," +
		    		resources.getString(2131821073) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821070) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821071) + " INTEGER DEFAULT " + resources.getInteger(2131361796) + "," +
		    		resources.getString(2131821069) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821051) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821052) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821053) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821108) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821092) + " TEXT DEFAULT '', " +
		    		resources.getString(2131821086) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821094) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821091) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821090) + " REAL DEFAULT 0.0," +
		    		resources.getString(2131821089) + " REAL DEFAULT 0.0," +
		    		resources.getString(2131821087) + " REAL DEFAULT 0.0," +
		    		resources.getString(2131821088) + " REAL DEFAULT 0.0," +
		    		resources.getString(2131821098) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821095) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821093) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821084) + " INTEGER DEFAULT 1," +
		    		resources.getString(2131821085) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821097) + " DATE DEFAULT 0," +
		    		resources.getString(2131821096) + " DATE DEFAULT 0)";

		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {}

		    pi = new ContentValues();
		    
		    Calendar cal = Calendar.getInstance();
		    Calendar cal1 = Calendar.getInstance();
		    
		    pdb.getWritableDatabase().setVersion(1);
		    pdb.getWritableDatabase().setLocale(Locale.getDefault());
		    pdb.getWritableDatabase().setLockingEnabled(true);
		    
		    // contactIds repeats cId[0] to cId[5] four times, at offsets 0, 6, 12 and 18, which
		    // fills 24 of 30 slots. Only slots 0 to 2 are read below.
		    long[] contactIds = new long[30];
		    for (int iT = 0;iT<24;iT+=6) {
				contactIds[iT]   = cId[0];
				contactIds[iT+1] = cId[1];
				contactIds[iT+2] = cId[2];
				contactIds[iT+3] = cId[3];
				contactIds[iT+4] = cId[4];
				contactIds[iT+5] = cId[5];
		    }
			// cal starts at today 08:00:00 in the default time zone. Its milliseconds are not
			// reset, so stored times carry the millisecond part of the moment this ran.
			cal.set(Calendar.HOUR_OF_DAY,8);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			
			// The currency setting seeded above is read back and reduced to its first token, split
			// at a comma or space and prefixed with a space. For example, "€, EUR" becomes " €".
			// This depends on the settings row existing, because a null result would throw on
			// trim.
			String cTxt = " " + getSettingFor(context, context.getString(R.string.sp_Currency)).trim().split("[,\\ ]")[0];
			
			// There are three passes of 12 events each. At the end of a pass cal moves 2 days
			// forward, and the top of the next pass sets the hour again. The events therefore land
			// on today, today+2 and today+4.
			for (int i=0; i<3; i++) {
				cal1.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				cal1.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				cal1.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
				cal1.set(Calendar.HOUR_OF_DAY,8);
				cal1.set(Calendar.MINUTE,0);
				cal1.set(Calendar.SECOND,0);

				cal.set(Calendar.HOUR_OF_DAY,8);
				// Within a pass only the hour and minute of cal change. All events of one pass
				// therefore share one date, and seconds stay 0.
				cal.set(Calendar.MINUTE,30);	// 8:30, 2h
				
				// The snooze text is a comma-separated list of "rowid:number" pairs taken from
				// tId. For example, with tId[1] = 2 this gives "2:0".
				String snooze = tId[1] + ":0";
				
				pi.clear();

				pi.put(resources.getString(2131821072), resources.getString(2131821249));				
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				// Durations are written in milliseconds: 7200000 = 2 × 3600000, which is 2 hours.
				pi.put(resources.getString(2131821064), 7200000);
				// The contact list is a comma-separated string of contact row ids, for example
				// "1,2" when cId[0] is 1 and cId[1] is 2.
				pi.put(resources.getString(2131821092), contactIds[0] + "," + contactIds[1]);
				// This column is set to 2 on the events that list two contacts and to 1 on the
				// event that lists one. Events with no list keep the default of 1.
				pi.put(resources.getString(2131821084), 2);
				pi.put(resources.getString(2131821095), nbInt[0][2]);
				pi.put(resources.getString(2131821070), fId[0]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821144));
				pi.put(resources.getString(2131821086), nInt[0]);
				pi.put(resources.getString(2131821091), cTxt);
				// Amounts are given as strings for REAL columns. SQLite stores numeric text there
				// as numbers.
				pi.put(resources.getString(2131821090), "50");
				pi.put(resources.getString(2131821087), "50");
				pi.put(resources.getString(2131821088), "100");
				pi.put(resources.getString(2131821098), snooze);
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal1.add(Calendar.DAY_OF_MONTH, 1);

				cal.set(Calendar.HOUR_OF_DAY,10);
				cal.set(Calendar.MINUTE,30);	// 10:30, 8h
				
				snooze = tId[1] + ":0";
				
				pi.clear();

				pi.put(resources.getString(2131821072), resources.getString(2131821251));				
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				// 28800000 = 8 × 3600000, which is 8 hours.
				pi.put(resources.getString(2131821064), 28800000);
				pi.put(resources.getString(2131821092), contactIds[1] + "," + contactIds[2]);
				pi.put(resources.getString(2131821084), 2);
				pi.put(resources.getString(2131821095), nbInt[0][3]);
				pi.put(resources.getString(2131821070), fId[0]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821145));
				pi.put(resources.getString(2131821086), nInt[1]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "150");
				pi.put(resources.getString(2131821087), "50");
				pi.put(resources.getString(2131821088), "100");
				pi.put(resources.getString(2131821098), snooze);
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,7);
				cal.set(Calendar.MINUTE,0);		// 7:00, 24h

				// This snooze text starts with a comma and holds two pairs. For example, tId[2] =
				// 3 and tId[3] = 4 give ",3:3,4:0".
				snooze = "," + tId[2] + ":3," + tId[3] + ":0";
				
				pi.clear();
				pi.put(resources.getString(2131821072), resources.getString(2131821252));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				// 86400000 = 24 × 3600000, one full day.
				pi.put(resources.getString(2131821064), 86400000);
				pi.put(resources.getString(2131821092), contactIds[0] + "," + contactIds[2]);
				pi.put(resources.getString(2131821084), 2);
				pi.put(resources.getString(2131821095), nbInt[1][0]);
				pi.put(resources.getString(2131821070), fId[1]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821146));
				pi.put(resources.getString(2131821086), nInt[2]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "136");
				pi.put(resources.getString(2131821087), "100");
				pi.put(resources.getString(2131821088), "100");
				pi.put(resources.getString(2131821098), snooze);
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal1.add(Calendar.DAY_OF_MONTH, 1);

				cal.set(Calendar.HOUR_OF_DAY,7);
				cal.set(Calendar.MINUTE,0);		// 7:00, 5h
				
				pi.clear();

				pi.put(resources.getString(2131821072), resources.getString(2131821253));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				// 18000000 = 5 × 3600000, which is 5 hours.
				pi.put(resources.getString(2131821064), 18000000);
				pi.put(resources.getString(2131821092), contactIds[0] + "," + contactIds[2]);
				pi.put(resources.getString(2131821084), 2);
				pi.put(resources.getString(2131821095), nbInt[2][2]);
				pi.put(resources.getString(2131821070), fId[2]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821146));
				pi.put(resources.getString(2131821086), nInt[6]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "110");
				pi.put(resources.getString(2131821087), "50");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,12);
				cal.set(Calendar.MINUTE,0);		// 12:00, 24h
				
				pi.clear();

				pi.put(resources.getString(2131821072), resources.getString(2131821254));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				pi.put(resources.getString(2131821064), 86400000);
				pi.put(resources.getString(2131821092), contactIds[0] + "," + contactIds[1]);
				pi.put(resources.getString(2131821084), 2);
				pi.put(resources.getString(2131821095), nbInt[2][0]);
				pi.put(resources.getString(2131821070), fId[2]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821146));
				pi.put(resources.getString(2131821086), nInt[10]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "100");
				pi.put(resources.getString(2131821087), "50");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,8);
				cal.set(Calendar.MINUTE,30);
				
				pi.clear();				

				pi.put(resources.getString(2131821072), resources.getString(2131821255));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				// From here on some events set no contact list or snooze text. Those columns keep
				// their empty-text defaults.
				pi.put(resources.getString(2131821064), 14400000);			// 4h
				pi.put(resources.getString(2131821095), nbInt[3][2]);
				pi.put(resources.getString(2131821070), fId[3]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821144));
				pi.put(resources.getString(2131821086), nInt[1]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "45");
				pi.put(resources.getString(2131821087), "45");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,12);
				cal.set(Calendar.MINUTE,30);
				
				pi.clear();

				pi.put(resources.getString(2131821072), resources.getString(2131821256));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				pi.put(resources.getString(2131821064), 10800000);			// 3h
				pi.put(resources.getString(2131821095), nbInt[3][2]);
				pi.put(resources.getString(2131821070), fId[3]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821144));
				pi.put(resources.getString(2131821086), nInt[2]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "35");
				pi.put(resources.getString(2131821087), "35");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,15);
				cal.set(Calendar.MINUTE,30);
				
				pi.clear();				

				pi.put(resources.getString(2131821072), resources.getString(2131821257));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				pi.put(resources.getString(2131821064), 86400000);			// 1d
				pi.put(resources.getString(2131821095), nbInt[3][0]);
				pi.put(resources.getString(2131821070), fId[3]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821144));
				pi.put(resources.getString(2131821086), nInt[3]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "50");
				pi.put(resources.getString(2131821087), "50");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,12);
				cal.set(Calendar.MINUTE,0);
				
				pi.clear();				

				pi.put(resources.getString(2131821072), resources.getString(2131821258));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				pi.put(resources.getString(2131821064), 86400000);			// 1d
				// A single contact id is stored as plain text, with no comma, by concatenating it
				// with "".
				pi.put(resources.getString(2131821092), "" + contactIds[2]);
				pi.put(resources.getString(2131821084), 1);
				pi.put(resources.getString(2131821095), nbInt[4][0]);
				pi.put(resources.getString(2131821070), fId[4]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821147));
				pi.put(resources.getString(2131821086), nInt[6]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "45");
				pi.put(resources.getString(2131821087), "45");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal1.add(Calendar.DAY_OF_MONTH, -1);

				cal.set(Calendar.HOUR_OF_DAY,8);
				cal.set(Calendar.MINUTE,30);
				
				pi.clear();				

				pi.put(resources.getString(2131821072), resources.getString(2131821249));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				pi.put(resources.getString(2131821064), 14400000);			// 4h
				pi.put(resources.getString(2131821095), nbInt[5][2]);
				pi.put(resources.getString(2131821070), fId[5]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821148));
				pi.put(resources.getString(2131821086), nInt[1]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "39");
				pi.put(resources.getString(2131821087), "39");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,12);
				cal.set(Calendar.MINUTE,30);

				pi.clear();				

				pi.put(resources.getString(2131821072), resources.getString(2131821251));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				// 129600000 = 36 × 3600000, which is a day and a half.
				pi.put(resources.getString(2131821064), 129600000);			// 36h
				pi.put(resources.getString(2131821095), nbInt[5][0]);
				pi.put(resources.getString(2131821070), fId[5]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821149));
				pi.put(resources.getString(2131821086), nInt[13]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "50");
				pi.put(resources.getString(2131821087), "50");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal1.add(Calendar.DAY_OF_MONTH, -1);

				cal.set(Calendar.HOUR_OF_DAY,12);
				cal.set(Calendar.MINUTE,0);
				
				pi.clear();				

				pi.put(resources.getString(2131821072), resources.getString(2131821252));
				pi.put(resources.getString(2131821065), cal.getTimeInMillis());
				pi.put(resources.getString(2131821064), 86400000);			// 1d
				pi.put(resources.getString(2131821095), nbInt[7][0]);
				pi.put(resources.getString(2131821070), fId[7]);
				pi.put(resources.getString(2131821071), resources.getInteger(2131361796));
				pi.put(resources.getString(2131821069), resources.getString(2131821150));
				pi.put(resources.getString(2131821086), nInt[0]);
				pi.put(resources.getString(2131821091), cTxt);
				pi.put(resources.getString(2131821090), "50");
				pi.put(resources.getString(2131821087), "50");
				pi.put(resources.getString(2131821088), "100");
				pdb.getWritableDatabase().insertOrThrow(table, null, pi);

				cal.set(Calendar.HOUR_OF_DAY,12);
				cal.set(Calendar.MINUTE,0);
				
				// Adding 2 days and then 4 hours to 12:00 gives 16:00 two days later. The next
				// pass sets its own hours, so only the two-day step carries over.
				cal.add(Calendar.DAY_OF_MONTH, 2);
				cal.add(Calendar.HOUR_OF_DAY, 4);
			}
		}		   
	    
		// A small table seeded with five timed rows that start today.
		table = resources.getString(2131820776);	
		
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
			sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821124) + " DATE DEFAULT -1," +
		    		resources.getString(2131821127) + " INTEGER DEFAULT -1," +		
		    		resources.getString(2131821128) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821129) + " INTEGER DEFAULT -1," +
					resources.getString(2131821122) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821123) + " DATE DEFAULT -1," +
		    		resources.getString(2131821130) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821121) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821125) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821009) + " DATE DEFAULT -1," +
		    		resources.getString(2131821051) + " INTEGER DEFAULT -1, " +
		    		resources.getString(2131821126) + " INTEGER DEFAULT -1 )";
		    
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) {}
		    
		    // Seconds are set to 0 but milliseconds are not, so each stored time keeps the
		    // millisecond part of now.
		    Calendar cal = Calendar.getInstance();
		    cal.set(Calendar.SECOND,0);
		    cal.set(Calendar.HOUR_OF_DAY,7);
		    cal.set(Calendar.MINUTE,0);

		    // five entries, 15 minutes apart, starting at 7:00
		    for (int iInt=0;iInt<5;iInt++) {
			    pi = new ContentValues();
			    pi.clear();
			    // The times are 7:00, 7:15, 7:30, 7:45 and 8:00, because cal moves 15 minutes
			    // after each insert.
			    pi.put(resources.getString(2131821124), cal.getTimeInMillis());
			    // Only the fourth row, at 7:45, gets the flag 1. The rest store 0.
			    if (iInt==3) pi.put(resources.getString(2131821122), 1); else
			    			 pi.put(resources.getString(2131821122), 0);
			    // The labels are the resource text plus "-1" to "-5".
			    pi.put(resources.getString(2131821130), resources.getString(2131821599) + "-" + (iInt+1));
			    pdb.getWritableDatabase().insertOrThrow(table, null, pi);
			    cal.add(Calendar.MINUTE, 15);
			}
		}

		table = resources.getString(2131820770);	
	    
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    // This table gets no rows. The ContentValues and Calendar created after the CREATE are
		    // not stored anywhere.
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821021) + " DATE DEFAULT -1," + 
		    		resources.getString(2131821044) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821043) + " DATE DEFAULT -1," +
		    		resources.getString(2131821030) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821029) + " DATE DEFAULT -1," +
		    		resources.getString(2131821042) + " DATE DEFAULT -1," +
		    		resources.getString(2131821026) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821022) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821023) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821020) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821034) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821041) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821038) + "  REAL DEFAULT 0.0," +
		    		resources.getString(2131821037) + "  REAL DEFAULT 0.0," +
		    		resources.getString(2131821035) + "  REAL DEFAULT 0.0," +
		    		resources.getString(2131821036) + "  REAL DEFAULT 0.0," +
		    		resources.getString(2131821039) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821027) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821040) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821024) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821025) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821032) + " REAL DEFAULT -1.0," +
		    		resources.getString(2131821033) + " REAL DEFAULT -1.0," +
		    		resources.getString(2131821031) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821028) + " INTEGER DEFAULT 0 )";
		    
			try {
				pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) { e.toString(); }

		    pi = new ContentValues();
		    Calendar.getInstance();
		}

		// The next three tables are only created, with no seed rows.
		table = resources.getString(2131821003);	
		
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821045) + "  INTEGER DEFAULT 0," +
		    		resources.getString(2131821048) + "  INTEGER DEFAULT 0," +
		    		resources.getString(2131821049) + " TEXT DEFAULT '',"  + 
		    		resources.getString(2131821046) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821047) + " REAL DEFAULT 0.0 )";
		    
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) { e.toString(); } 
		}

		table = resources.getString(2131821002);	
		
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }

		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821019) + "  INTEGER DEFAULT 0," +
		    		resources.getString(2131821017) + "  INTEGER DEFAULT 0," +
		    		resources.getString(2131821018) + " TEXT DEFAULT '' )";
	    	
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) { e.toString(); }
		}

		table = resources.getString(2131821004);	
	
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821076) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821078) + " INTEGER DEFAULT -1," +
		    		resources.getString(2131821077) + " DATE DEFAULT 0," +
		    		resources.getString(2131821075) + " DATE DEFAULT 0 )";
		    
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);
			} catch (Exception e) { }

		    Calendar.getInstance().set(Calendar.SECOND, 0);
		}

		// A table seeded with 11 past entries that all link to the first sample contact, cId[0].
		table = resources.getString(2131821005);	
		
		try {
	    	c = pdb.getWritableDatabase().query( table, cols, "", new String[]{}, "", "", "", "1" );
	    	dbOK = true;
		} catch (Exception e) { dbOK = false; }
		
		if (!dbOK) {    
		    sql="CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    		resources.getString(2131821118) + " INTEGER DEFAULT 0," +
		    		resources.getString(2131821120) + " DATE DEFAULT 0," +
		    		resources.getString(2131821119) + " TEXT DEFAULT ''," +
		    		resources.getString(2131821117) + " TEXT DEFAULT '' )";
		    
		    try {
		    	pdb.getWritableDatabase().execSQL(sql);	
			} catch (Exception e) { }

		    // Milliseconds are cleared here, unlike the earlier seeded tables, so these times fall
		    // on whole seconds.
		    Calendar cal = Calendar.getInstance();
		    cal.set(Calendar.MILLISECOND, 0);
		    pi = new ContentValues();

		    // one entry per past day, each with up to ten text lines
		    for (int iInt=0;iInt<11;iInt++) {
		    	// Each pass goes back one day, sets the minute to 15 and then adds 12 hours, a net
		    	// step of -12 hours. For example, starting at 10:40 the entries are yesterday
		    	// 22:15, yesterday 10:15, two days ago 22:15, and so on.
		    	cal.add(Calendar.DAY_OF_YEAR, -1);
		    	cal.set(Calendar.SECOND, 0);
		    	cal.set(Calendar.MINUTE, 15);
		    	cal.add(Calendar.HOUR_OF_DAY, 12);
		    	cal.set(Calendar.MILLISECOND, 0);
			    pi.clear();
			    // cId[0] is 0 when the contacts table already existed, so the entries then link to
			    // no real contact.
			    pi.put(context.getString(2131821118), cId[0]);
			    pi.put(context.getString(2131821120), cal.getTimeInMillis());
			    pi.put(context.getString(2131821119), context.getString(2131821607) + "-" + iInt);
			    StringBuilder text = new StringBuilder();
			    // Entry iInt gets iInt+1 lines, capped at 10 and joined with newlines. Entry 0 has
			    // one line, while entries 9 and 10 both have ten.
			    for (int jInt=0;jInt<=iInt && jInt<10;jInt++) {
			    	if (jInt>0) text.append("\n");
			    	text.append(context.getString(2131821357) + " text " + jInt);
			    }
			    pi.put(context.getString(2131821117), text.toString());
			    pdb.getWritableDatabase().insertOrThrow(table, null, pi);
			}
		}			
			
		// *******************************************************************************
		// ******************************* Finish up *************************************
		// *******************************************************************************
		
		if (c!=null) c.close();
		// pdb is closed only at the very end. An exception from any insertOrThrow above skips this
		// line.
		pdb.close();
		
		// These two calls receive only the Context and run after pdb is closed, so they do not
		// depend on this method's helper.
		WidgetUpdater.createTimestampTable( this.context );
		WidgetUpdater.createTriggers( this.context );
		
		// The method returns true whenever it gets this far. Failures either throw from an insert
		// or are swallowed, so false is never returned.
		return true;
	}
	
	/**
	 * Delegates to saveSettingFor with the stored context, so it has the same upsert behaviour and
	 * stores "null" for a null data.
	 */
	public void setSetting( String id, String data ) {
		saveSettingFor( this.context, id, data );
	}
}
