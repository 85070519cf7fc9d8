/*
 * Runs the main reservation screen. It keeps the selected day, and through ReservationGridBuilder
 * it draws the service buttons, the day grid and a row of cached reservation buttons. Taps open
 * popups for an empty slot, a reservation block or a cached button, and their buttons call back
 * into onSlotClicked or onAppointmentMenuItemClick. Those methods load the record with
 * DiscountRecords, change it through DiscountRecords or EventStore, reschedule notifications and
 * alarms, then redraw the cached row and the selected day. Deletes first go through ConfirmDialog
 * and finish in the two delete callbacks. Child screens are started for a result, and lifecycle
 * methods handle ads, theme restarts, settings reloads and closing the database.
 */
package gmin.app.reservations.dds.free;

import app.data.AdBanner;
import app.data.AdLoader;
import app.data.AlarmScheduler;
import app.data.AccessUtil;
import app.data.AppointmentDataAccess;
import app.data.BookmarksBackup;
import app.data.ConfirmDialog;
import app.data.PhoneActions;
import app.data.DatabaseHelper;
import app.data.ElapsedTimeView;
import app.data.DiscountRecords;
import app.data.EventStore;
import app.data.OptionsPopup;
import app.data.PanelAnimator;
import app.data.PermissionUtil;
import app.data.ProductExpiry;
import app.data.ReservationPopups;
import app.data.ReservationValuesReader;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.data.WidgetUpdater;
import app.dialogs.PopupHelper;
import app.tasks.ui.PopupMenuBuilder;
import reminder.alarm.NotificationScheduler;
import app.drivebackup.BackupWorkScheduler;
import views.AppointmentBlock;
import views.CachedAppointmentButton;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.dds.free.rmd.AlarmAudioService;
import gmin.app.reservations.dds.free.rpt.SelRsvItems4rptDlg;
import gmin.app.reservations.dds.free.srch2.SearchResourceRsv_v2;
import gmin.app.reservations.dds.free.srch2.SearchRsv_v2;
import gmin.app.reservations.dds.free.tdl.ToDoTasksActivity;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Most fields are package-visible and are read by the anonymous listeners and handler callbacks
 * below when they fire, not when they are created, so a listener always sees the current selected
 * day and views.
 */
public class CsAppMl22Activity extends ComponentActivity {

	/**
	 * Built in onCreate. Its view-mode setting is parsed as an int: 0 is day view and 1 is week
	 * view. parseInt throws if the stored value is not numeric.
	 */
	PrefStore settings;
	int weekStart;
	/**
	 * Set to 7 in onStart. In week view shiftDate multiplies the one-day step by it, so one tap
	 * moves the date by seven days.
	 */
	int weekLength;
	int viewModeCode;
		
	private AdView adView;
	/**
	 * Ad loader. onCreate creates it when shouldShowOffer is false, and onResume creates it when
	 * ad-free access is inactive and none exists yet. onPause disables ads, onResume enables them,
	 * and the back key asks it for an interstitial.
	 */
	AdLoader adTask;

	/**
	 * Popup set through setPopupMenu and possibly null, so every stop call on pause, destroy,
	 * back, panel close and date shift checks it first.
	 */
	ElapsedTimeView currentPopup;

	private boolean pendingRefresh = false;
    /**
     * The same object as this, typed as ComponentActivity for the helper calls that expect it.
     */
    private final ComponentActivity host = this;
    private Integer savedYear = null;
    private Integer savedMonth = null;
    /**
     * Created in onCreate and passed only to drawServiceButtons, which returns the map stored in
     * reservationsByDay.
     */
    private Handler refreshHandler = null;
    /**
     * Static, so it stays set across instances in one process. onCreate stores the theme mode
     * here. onStart and the settings result compare it with the current mode and restart the
     * activity when they differ.
     */
    private static int appThemeCode;
    String pendingLang = "";
    /**
     * Reloaded in onCreate and onStart. onStart reads the week-start value from it.
     */
    ContentValues settingsValues = null;
    // Currently selected day
    int selectedYear = -1;
    /**
     * -1 means unset. onCreate fills in today unless the launch intent carries y/m/d extras. The
     * month follows Calendar.MONTH, so it is zero-based.
     */
    int selectedMonth = -1;
    int selectedDay = -1;
    /**
     * The same object as this, typed as Activity for helpers and for the string lookups inside
     * callbacks.
     */
    private final Activity activity = this;

    Intent launchIntent = null;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which for an
     * activity is the main thread. It is used for redraws, the ad loader and the delayed finish.
     */
    Handler uiHandler = new Handler();
    
    final Handler.Callback noopCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int action = msg.arg1;
            return true;
        }
    };

    /**
     * Opened in onCreate. onDestroy prunes old records with it and then closes it, so no callback
     * should use it after destruction.
     */
    DatabaseHelper database;
    
    /**
     * Static raw map from drawServiceButtons that every refreshDay call receives. Its key and
     * value types are set by ReservationGridBuilder. Because it is static, the map outlives a
     * recreated instance until the next drawServiceButtons call replaces it.
     */
    private static HashMap reservationsByDay = new HashMap();

    /**
     * Assigned in onStart. The same view id anchors the confirm dialogs and the search submenu.
     */
    Button dateButton;
    /**
     * The block whose menu was opened last. The delete confirmation and the permission result read
     * its id later, so it must still refer to that block when those callbacks run.
     */
    AppointmentBlock selectedAppointmentView;
    /**
     * The cached button whose menu was opened last, set by setCurrCachePopupMenuAnchorView.
     * Cached-menu actions and deleteCachedConfirmCallback read its id.
     */
    CachedAppointmentButton cachedReservationView;

	//=====================================================================================================
	
	private int getDisplayPeriodDays() {
		// Turns the stored period setting into a day count for onDestroy's deleteOlderThan: DAY
		// gives 1, WEEK 7, MONTH 31, YEAR 365 and ALWAYS -1. The equals calls need the setting to
		// be non-null.
		String period = PrefStore.getSettingFor(host, getString(2131820705));

		if (period.equals("DAY")) { return 1; } else if (period.equals("WEEK")) { return 7; } else if (period.equals("MONTH")) { return 31; }
		else if (period.equals("YEAR")) { return 365; } else if (period.equals("ALWAYS")) { return -1; }

		// Any unrecognised value yields 0. deleteOlderThan decides what 0 and -1 mean.
		return 0;
	}
		
	//=====================================================================================================

	private boolean showSelectedAppointmentMenu() {
		// Reopens the block menu for selectedAppointmentView. It is used after permission request
		// 3893 and for two menu ids. It returns false, showing nothing, when loadValues returns
		// null for that id.
		long appointmentId = selectedAppointmentView.appointmentId;

		ContentValues appointmentData = DiscountRecords.loadValues(appointmentId, activity, database);

		if (appointmentData == null) {
			return false;
		}
		
		// Passes the same view back in, so showAppointmentSimpleMenuPopup reassigns
		// selectedAppointmentView to itself and reloads the record.
		showAppointmentSimpleMenuPopup(selectedAppointmentView);
		
		return true;
	}
	
	//=====================================================================================================

	public boolean onAppointmentMenuItemClick(View menuItem) {
	    // One handler serves both the block menu and the cached-button menu. The button id decides
	    // which view supplies the appointment id and which action runs.
	    long appointmentId;

	    // Items of the appointment block menu act on the selected block, all others on the cached button.
	    if (menuItem.getId() != 2131296843 && menuItem.getId() != 2131296847 && menuItem.getId() != 2131296837 && menuItem.getId() != 2131296835 && 
	    	menuItem.getId() != 2131296851 && menuItem.getId() != 2131296849 && menuItem.getId() != 2131296841) {
	        
	    	// For cached-menu ids this reads cachedReservationView. showCachedReservationMenuPopup
	    	// sets it before its popup appears, so it matches the menu that was tapped.
	    	appointmentId = cachedReservationView.appointmentId;
	    } else {
	    	appointmentId = selectedAppointmentView.appointmentId;
	    }

	    // Loaded once before the switch so every branch works on the same record. A null result
	    // skips the two preliminary steps below.
	    ContentValues values = DiscountRecords.loadValues(appointmentId, activity, database);

	    Calendar cal = Calendar.getInstance();

	    if (values != null) {
	        cal.setTimeInMillis(values.getAsLong(activity.getString(2131821065)));
	    }

	    if (values != null) {
	        // Runs for every menu item whose record loads, before the action itself.
	        BookmarksBackup.syncEntry(values.getAsLong(activity.getString(2131821073)), activity, database);
	    }

	    AlarmScheduler alarmScheduler = new AlarmScheduler();

	    switch(menuItem.getId()) {
		    case 2131296486: { // delete cached reservation, after confirmation
		    	// The dialog is anchored on the date button. The deletion happens only in
		    	// deleteCachedConfirmCallback, which reads cachedReservationView when the user
		    	// confirms.
		    	ConfirmDialog.showConfirmDialog(((Button)findViewById(2131296588)), "?", "", CsAppMl22Activity.this.deleteCachedConfirmCallback, false);
		    	break;
		    }

		    case 2131296488:
		    case 2131296843: { // Edit
		    	
		    	// The editor opens on the existing row. Its result returns under the same request
		    	// code as a new reservation, and onActivityResult uses the y/m/d extras, if
		    	// present, to move the selected day.
		    	Intent editIntent = new Intent(CsAppMl22Activity.this, AddReservationActivity.class);
		        editIntent.putExtra("appointment_db_id", appointmentId);
		        startActivityForResult(editIntent, getResources().getInteger(2131361792));
		        
				break;
		    }
		    
			case 2131296837: { // Duplicate

				// Removing _id lets insertRow create a new row instead of carrying over the source
				// row's key.
				values.remove("_id");
				  
				// The field under key 2131821071 gets the integer resource 2131361794, the same
				// value the 2131296847 branch passes to updateStatus.
				values.remove(getApplicationContext().getResources().getString(2131821071));
				values.put(getApplicationContext().getResources().getString(2131821071), 
						getApplicationContext().getResources().getInteger(2131361794));
							
				// The copy gets -1L under key 2131821095.
				values.put(getApplicationContext().getResources().getString(2131821095), -1L);
			
				DiscountRecords.insertRow(values, activity, database);
				// Every change is followed by the same two redraws: first the cached row, then the
				// selected day using the static map.
				ReservationGridBuilder.drawCachedAppointments(activity, database, settings, uiHandler);
		    	ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);			

		    	break;
			}

		    case 2131296841: { // delete appointment, after confirmation

		    	ConfirmDialog.showConfirmDialog(((Button)findViewById(2131296588)), "?", "", CsAppMl22Activity.this.deleteConfirmCallback, false);
		    						    	
		    	break;
		    }
			
		    // Schedules with code 2 for this id, writes the status value through EventStore,
		    // rebuilds all alarms, records a stamp and redraws. The delete confirmation uses the
		    // same order.
		    case 2131296847: {

		    	NotificationScheduler.schedule(appointmentId, 2, activity, database);
		    	
		    	EventStore eventRepository = new EventStore(getApplicationContext(), database);

		    	eventRepository.updateStatus(appointmentId, getResources().getInteger(2131361794));

				// reminder.alarm.AlarmScheduler is a different class from the imported
				// app.data.AlarmScheduler. It is fully qualified because the two simple names
				// clash.
				new reminder.alarm.AlarmScheduler().rescheduleAll(getApplicationContext(), database);
				
				// saveStamp with code 2 follows every rescheduleAll call in this class.
				alarmScheduler.saveStamp(host, System.currentTimeMillis(), 2);
		    
		    	ReservationGridBuilder.drawCachedAppointments(activity, database, settings, uiHandler);
		    	ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);			

		    	break;
		    }
		    
		    // These two ids reopen the block menu through showSelectedAppointmentMenu, which uses
		    // selectedAppointmentView whatever id was picked above.
		    case 2131297535:
		    case 2131297536: {
		    	showSelectedAppointmentMenu();
		    	break;
		    }
				
	    } // switch

		// Returns true for every id, including ids that match no case.
		return true;
	}

	//=====================================================================================================

	public boolean onSlotClicked(View menuItemView, int year, int month, int day, int hour, int mins, long serviceCodeLong, String serviceDescription) {

		// Acts on a slot-popup button. 2131296772 opens AddReservationActivity prefilled with the
		// slot. 2131296773 copies a cached reservation into the slot, and 2131296775 moves it
		// there. The method returns false on every path.
		int viewMode = Integer.parseInt(settings.getSetting(activity.getString(2131820662)));
		
		switch(menuItemView.getId()) {
		
		case 2131296772: {

	    	// The extras give the editor the slot's date, time and service. srvc_sname is the same
	    	// label the popup shows.
	    	Intent intent = new Intent(CsAppMl22Activity.this, AddReservationActivity.class);
	    	
	    	intent.putExtra("year", year);
	    	intent.putExtra("month", month);
	    	intent.putExtra("day", day);
	    	intent.putExtra("hour", hour);
	    	intent.putExtra("mins", mins);
		    intent.putExtra("srvc_id", serviceCodeLong);
		    intent.putExtra("srvc_sname", serviceDescription);		    

	    	// Same request code as editing, so onActivityResult treats both the same way.
	    	startActivityForResult(intent, this.getApplicationContext().getResources().getInteger(2131361792));
	    	
    	    break;
		}

		case 2131296773:
		case 2131296775: {

			Resources res = getResources();

			// Row of cached reservation buttons. Each child is cast to CachedAppointmentButton, so
			// no other view type may be added to it.
			LinearLayout dragPoolRow = (LinearLayout)this.findViewById(2131296498);

			// An empty row leaves nothing to copy or move, so the action ends quietly.
			if (dragPoolRow.getChildCount() == 0) {
				break;
			}

	        long appointmentId = -1;

	        // the selected cached button, if any
	        for (int m = 0; m < dragPoolRow.getChildCount(); m++) {
	           // Takes the first selected button. The loop stops there, so if several are selected
	           // the earliest wins.
	           if (((CachedAppointmentButton)dragPoolRow.getChildAt(m)).selected) {
	        	   appointmentId = ((CachedAppointmentButton)dragPoolRow.getChildAt(m)).appointmentId;
	               break;
	           }
	        }

	        // none selected: use the first one
	     	if (appointmentId < 0 && dragPoolRow.getChildCount() > 0) {
	     		// Example: three buttons and none selected, so the first button's appointment is
	     		// used. showSlotMenuPopup picks with the same rule, so its labels describe this
	     		// record.
	     		appointmentId = ((CachedAppointmentButton)dragPoolRow.getChildAt(0)).appointmentId;
			}

			// A record that no longer loads ends the action with no message.
			ContentValues values = DiscountRecords.loadValues(appointmentId, activity, database);

			if (null == values) {				
				break;
			}
		        			
        	// calendarInstance becomes the new start and tempCalendar the new end.
        	Calendar calendarInstance = Calendar.getInstance();
        	Calendar tempCalendar = Calendar.getInstance();

    		// getInstance starts at the current time. Fields not set here, including milliseconds,
    		// keep their current values, and seconds are set to 1.
    		calendarInstance.set(Calendar.YEAR, year );
			calendarInstance.set(Calendar.MONTH, month );
			calendarInstance.set(Calendar.DATE, day  );
			calendarInstance.set(Calendar.HOUR_OF_DAY, hour );
			calendarInstance.set(Calendar.MINUTE, mins );
			calendarInstance.set(Calendar.SECOND, 1  );
			
			// In day view the tapped hour and minute stay. In week view only the date comes from
			// the slot.
			if (viewMode == 1) { // week view: keep the time of the reservation being moved
				Calendar startCalendar = Calendar.getInstance();
				startCalendar.setTimeInMillis( values.getAsLong(getString(2131821065)) );
				
				calendarInstance.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY) );
				calendarInstance.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE) );		
			}
			
			tempCalendar.setTimeInMillis(calendarInstance.getTimeInMillis());

			Long duration = values.getAsLong(activity.getString(2131821064)); // keep the same duration
			// End equals the new start plus the stored duration. Example: a start of 10:00 with a
			// duration of 1,800,000 ms gives an end of 10:30.
			tempCalendar.setTimeInMillis(duration + calendarInstance.getTimeInMillis());

			// hasOverlap receives the record's own id, the new span and the target service. A true
			// result ends the action without writing anything.
			if (DiscountRecords.hasOverlap(activity, database, appointmentId, calendarInstance.getTimeInMillis(), tempCalendar.getTimeInMillis(), serviceCodeLong)) {
				break;	
			}
				
			// Writes the new start, the unchanged duration, the target service and the integer
			// resource 2131361796. Other fields of the loaded record stay as they were.
			values.put(res.getString(2131821065), calendarInstance.getTimeInMillis());
			values.put(res.getString(2131821064), duration);
			values.put(res.getString(2131821070), serviceCodeLong);
			values.put(res.getString(2131821071), res.getInteger(2131361796));
		    
			// Move: update the same row and schedule with code 1 for that id.
			if (menuItemView.getId() == 2131296775) {				
				DiscountRecords.updateById(appointmentId, values, activity, database);
				
				NotificationScheduler.schedule(appointmentId, 1, activity, database);
			} else {
				// Copy: drop _id so insertRow makes a new row, then stamp and schedule with code 1
				// for the id it returns.
				values.remove("_id");
				
				long newAppointmentId = DiscountRecords.insertRow(values, activity, database);

				AlarmScheduler alarmScheduler = new AlarmScheduler();
				alarmScheduler.saveStamp(activity, System.currentTimeMillis(), 2);

				NotificationScheduler.schedule(newAppointmentId, 1, activity, database);
			}

			// After either path, all alarms are rebuilt, a stamp is saved and both views are
			// redrawn.
			new reminder.alarm.AlarmScheduler().rescheduleAll(getApplicationContext(), database);
			
			AlarmScheduler alarmSchedulerService = new AlarmScheduler();
			alarmSchedulerService.saveStamp(host, System.currentTimeMillis(), 2);
		    
	    	ReservationGridBuilder.drawCachedAppointments(activity, database, settings, uiHandler);
	    	ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);

    	    break;
		} 
		    		
		} // End switch.

		return false;
	} 	

	//=====================================================================================================

	protected ElapsedTimeView getPopupMenu() {
		// Returns null until setPopupMenu has been called, so callers check for null.
		return currentPopup;
	}
	
	//=====================================================================================================

	void setSelectedDate(int y, int m, int d) {
		// Only stores the day. Callers must call refreshDay themselves to redraw.
		selectedYear = y;
		selectedMonth = m;
		selectedDay = d;
	}
	
	//=====================================================================================================

	protected void setPopupMenu(ElapsedTimeView pv) {
		// Replaces the popup reference without stopping the old one.
		currentPopup = pv;
	}
	
	//==================================================================================================
	
	public void showSlotMenuPopup(View view, int year, int month, int day, int hour, int minute, long serviceCode, String serviceDescription) {

		// Builds the slot popup. The add button is wired every time. When the cached row holds a
		// reservation whose record loads, the copy and move buttons are wired too. In week view
		// each button's label gets a time prefix: the tapped time on add, and the cached
		// reservation's own time on copy and move.
		PopupHelper popupHelper = new PopupHelper();

		popupHelper.createPopup(host, 2131493073);

		View popupView = popupHelper.getContentView();
		PopupWindow popupWindow = popupHelper.getPopupWindow();

	    // Starts as the tapped slot. The copy/move branch later switches it to the cached
	    // reservation's hour and minute, and day view resets it to the slot before the final
	    // message.
	    Calendar calendarInstance = Calendar.getInstance();

	    calendarInstance.set(Calendar.YEAR, year);
	    calendarInstance.set(Calendar.MONTH, month);
	    calendarInstance.set(Calendar.DAY_OF_MONTH, day);
	    calendarInstance.set(Calendar.HOUR_OF_DAY, hour);
	    calendarInstance.set(Calendar.MINUTE, minute);
	    calendarInstance.set(Calendar.SECOND, 1);

	    int viewMode = Integer.parseInt(settings.getSetting(activity.getString(2131820662)));

	    Resources resources = this.getResources();

	    // Both stay -1 when the row is empty or the record fails to load. The check below treats
	    // that as nothing to move.
	    int intervalHour = -1;
	    int intervalMinute = -1;

	    // Same row and same selection rule as onSlotClicked, so the time shown here belongs to the
	    // reservation that onSlotClicked will act on.
	    LinearLayout placeholder  = ((LinearLayout)this.findViewById(2131296498));

     	if (0 != placeholder.getChildCount()) { 

     		long appointmentId = -1;

     		// Check to see if one is selected. 
    		for (int q = 0; q < placeholder.getChildCount(); q++) {               
    	       if (((CachedAppointmentButton)placeholder.getChildAt(q)).selected) {
                    appointmentId = ((CachedAppointmentButton)placeholder.getChildAt(q)).appointmentId;
                    
   		    		break;
     		   }               
    		}		
    		
    		if (appointmentId < 0 && placeholder.getChildCount() > 0) { // no button selected.
 		    		appointmentId = ((CachedAppointmentButton)placeholder.getChildAt(0)).appointmentId;
    		}
    		
			ContentValues values = DiscountRecords.loadValues(appointmentId, activity, database);

    		// An empty ContentValues also counts as not found.
    		if (null != values && values.size() > 0) { 
    			Calendar calendar = Calendar.getInstance();
    		
    			calendar.setTimeInMillis(values.getAsLong(getString(2131821065)));	
    			
	            intervalHour = calendar.get(Calendar.HOUR_OF_DAY);
	            intervalMinute = calendar.get(Calendar.MINUTE);
    		}
    		
    	}

		((Button)popupView.findViewById(2131296772)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View popupMenuItemView) { 
		    
		    	// The listener captures the method parameters, which Java allows because they are
		    	// effectively final. It passes its own button, so onSlotClicked switches on that
		    	// id.
		    	CsAppMl22Activity.this.onSlotClicked(popupMenuItemView, year, month, day, hour, minute, serviceCode, serviceDescription);
		    	
				popupWindow.dismiss();		    	
		    }
		});		

		// Both values are set only when a cached reservation and its time were found.
		if (intervalHour != -1 && intervalMinute != -1) {
			// Date-only message. In week view the times appear on the buttons instead, and in day
			// view the block at the end replaces this message.
			popupHelper.setMessage(serviceDescription + " / " + TimeFormat.formatDate(this.getApplicationContext(), calendarInstance));
			
			Button mbtn = ((Button)popupView.findViewById(2131296772));
			
			if (viewMode == 1) { // week / display time
				mbtn.setText(TimeFormat.formatTime(this.getApplicationContext(), calendarInstance) + " - " + mbtn.getText());
			}
			
			// From here the calendar holds the cached reservation's time, which the copy and move
			// labels use.
			calendarInstance.set(Calendar.HOUR_OF_DAY, intervalHour);
			calendarInstance.set(Calendar.MINUTE, intervalMinute);
	
			mbtn = ((Button)popupView.findViewById(2131296775));
			mbtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View popupMenuItemView) { 
			    	 
			    	CsAppMl22Activity.this.onSlotClicked(popupMenuItemView, year, month, day, hour, minute, serviceCode, serviceDescription);
		
			    	popupWindow.dismiss();			        
			    }
			});		

			if (viewMode == 1) { // week / display time
				mbtn.setText(TimeFormat.formatTime(this.getApplicationContext(), calendarInstance) + " - " + mbtn.getText()); 
			}	
			
			mbtn = ((Button)popupView.findViewById(2131296773));
			mbtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View popupMenuItemView) { 
			    	
			    	CsAppMl22Activity.this.onSlotClicked(popupMenuItemView, year, month, day, hour, minute, serviceCode, serviceDescription);
				    	
			    	popupWindow.dismiss();		    	
			    }
			});		

			if (viewMode == 1) { // week / display time
				mbtn.setText(TimeFormat.formatTime(this.getApplicationContext(), calendarInstance) + " - " + mbtn.getText()); 
			}					
		} else {
			// No cached reservation: the message shows the slot's date and time.
			popupHelper.setMessage(serviceDescription + " / " + TimeFormat.formatDateTime(this.getApplicationContext(), calendarInstance));

			// nothing to move: hide the move rows
			popupView.findViewById(2131296776).setVisibility(View.GONE);
			
			// Second row hidden together with the one above, so no copy or move button is
			// reachable.
			popupView.findViewById(2131296774).setVisibility(View.GONE);
		}

		// Day view replaces whichever message was set above. It restores the tapped hour and
		// minute that the copy/move branch had overwritten. Example: tapping 14:30 while the
		// cached reservation sits at 09:00 still shows 14:30.
		if (viewMode == 0) { // DAY
			calendarInstance.set(Calendar.HOUR_OF_DAY, hour);
			calendarInstance.set(Calendar.MINUTE, minute);

			popupHelper.setMessage(serviceDescription + " / " + TimeFormat.formatDateTime(this.getApplicationContext(), calendarInstance));
		}

		// Anchored on the tapped view, with the current theme mode passed along.
		popupHelper.showPopup(host, view, ThemeUtils.getThemeMode(host));
	}
	
    //=====================================================================================================
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs for every child screen. It hides a view, handles the return from settings, and on
        // RESULT_OK moves the selected day from y/m/d extras and rebuilds the service buttons when
        // settings or the resource list returned.
        super.onActivityResult(requestCode, resultCode, intent);
        
		// A failing lookup must not stop the rest of the method, so any exception here is
		// discarded.
		try {
		    findViewById(2131297294).setVisibility(View.GONE);
		} catch (Exception e) {
		}
		
		// This request code is the one mainMenuCallback uses for AppConfigActivity.
		if (requestCode == getResources().getInteger(2131361797)) { // Settings/Configuration returned
			
			// Hides the same view onCreate hides under the same condition.
			if (ProductExpiry.shouldShowOffer(host)) {
			  findViewById(2131296350).setVisibility(View.GONE);    
			}

			// The theme changed while settings were open, so this instance finishes and a fresh
			// instance of the same class starts with a fade, letting onCreate apply the new theme.
			// The isFinishing check avoids restarting an instance that is already closing.
			if (CsAppMl22Activity.appThemeCode != ThemeUtils.getThemeMode(host) && !host.isFinishing()) {
				host.finish();
				
			    host.startActivity(new Intent(host, host.getClass()));
				
			    host.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);				
			}
		}
				
		if (Activity.RESULT_OK == resultCode) {
		    // These codes are the ones used for the search screens and the date picker.
		    if (requestCode == getResources().getInteger(2131361819) ||
		    	requestCode == getResources().getInteger(2131361818)) {
		    		
		    	if (intent != null) {
				    // All three extras must be 0 or more. If any is missing (-1), the selected day
				    // stays unchanged, but the scroll view below is still reset.
				    if (intent.getIntExtra("y", -1) > -1 &&
				    	intent.getIntExtra("m", -1) > -1 &&
				    	intent.getIntExtra("d", -1) > -1) {
				    	selectedYear = intent.getIntExtra("y", -1);					    	
				    	selectedMonth = intent.getIntExtra("m", -1);
				    	selectedDay = intent.getIntExtra("d", -1);
				    }
				}
				
				((HorizontalScrollView)findViewById(2131297198)).scrollTo(0, 0);
		    }

	    	// The editor's result moves the day and resets the scroll only when all three extras
	    	// are present.
	    	if (requestCode == getResources().getInteger(2131361792)) {
			    if (intent != null && intent.getIntExtra("y", -1) > -1 &&
				    	intent.getIntExtra("m", -1) > -1 &&
				    	intent.getIntExtra("d", -1) > -1) {
			
				    	selectedYear = intent.getIntExtra("y", -1);					    	
				    	selectedMonth = intent.getIntExtra("m", -1);
				    	selectedDay = intent.getIntExtra("d", -1);
				
				    	((HorizontalScrollView)findViewById(2131297198)).scrollTo(0, 0);
				}	
	    	}
	    		    	
	    	// After settings or the resource list, the service buttons are rebuilt and the new map
	    	// is kept. The day grid is redrawn in onResume, which Android calls after
	    	// onActivityResult.
	    	if (requestCode == getResources().getInteger(2131361797) || 
	    		requestCode == getResources().getInteger(2131361814)) {
					
				// reload buttons
	    		reservationsByDay = ReservationGridBuilder.drawServiceButtons(activity, database, settings, refreshHandler);
			}
		}
    }

	//=====================================================================================================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Reapplies edge-to-edge handling on the same view id as onCreate, because a configuration
    	// change delivered here does not recreate the activity.
    	super.onConfigurationChanged(newConfig);
    	
    	ThemeUtils.applyEdgeToEdge(host, 2131296958);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. The theme is applied before setContentView so the layout inflates
		// with it. requestWindowFeature must also come before setContentView, or Android throws.
		super.onCreate(savedInstanceState);	

	    ThemeUtils.applyThemeWithDefault(host);

        // Stored in the static field so onStart and onActivityResult can detect a later theme
        // change.
        appThemeCode = ThemeUtils.getThemeMode(this.getApplicationContext());
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); // removes the title bar.

        setContentView(2131492989);
        
	    ThemeUtils.applyEdgeToEdge(host, 2131296958);

		// Either hides a view when shouldShowOffer holds, or starts the ad loader and shows a
		// banner in a separate container.
		if (ProductExpiry.shouldShowOffer(host)) {
	        findViewById(2131296350).setVisibility(View.GONE);
		} else {
					
			adTask = new AdLoader(activity, uiHandler);
			adTask.execute();
					    
		    findViewById(2131296336).setVisibility(View.VISIBLE);
		    	
		    (new AdBanner()).showAd(host, (LinearLayout)findViewById(2131296336));				
		}
 
        launchIntent = getIntent();

		refreshHandler = new Handler();  
		
        // Created after the ad setup but before any code that reads them. Later lifecycle methods
        // and callbacks assume both exist.
        database = new DatabaseHelper( this.getApplicationContext() ) ;
        settings = new PrefStore(this.getApplicationContext());
        
		Calendar calendarInstance = Calendar.getInstance();
				
		// Launch extras y/m/d preselect a day. The same extras later make the back key return
		// RESULT_CANCELED instead of running the normal close path.
		if (getIntent() != null && getIntent().hasExtra("y")) {
			selectedYear = getIntent().getIntExtra("y", -1);					    	
			selectedMonth = getIntent().getIntExtra("m", -1);
			selectedDay = getIntent().getIntExtra("d", -1);			
		}
		
		// No day from the intent means today is used.
		if (-1 == selectedYear) {
			selectedYear = calendarInstance.get(Calendar.YEAR);
			selectedMonth = calendarInstance.get(Calendar.MONTH);
			selectedDay = calendarInstance.get(Calendar.DATE);			
		}

		settingsValues = PrefStore.loadSettings( activity.getApplicationContext() );
 		
        // The previous and next buttons share shiftDate, which tells them apart by view id.
        findViewById(2131296585).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

            	CsAppMl22Activity.this.shiftDate(v);		            		            
            }
        });

        findViewById(2131296586).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

            	CsAppMl22Activity.this.shiftDate(v);		            		            
            }
        });

        // Opens the date picker on the current selection. Its request code is handled in
        // onActivityResult like a search result.
        findViewById(2131296588).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	
            				Intent intent = new Intent(activity, DatePickerAct.class);
            				intent.putExtra("y", selectedYear);
            				intent.putExtra("m", selectedMonth);
            				intent.putExtra("d", selectedDay);
            				startActivityForResult(intent, getResources().getInteger(2131361818));
            }
        });         
        
        // Shows the options popup. The chosen item arrives in mainMenuCallback.
        findViewById(2131296785).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

            	(new OptionsPopup()).showOptionsPopup(CsAppMl22Activity.this.host, CsAppMl22Activity.this.mainMenuCallback);
            } 
        });     

		// Closes the side panel, shows the new-reservation button again and stops the current
		// popup, the same three steps that shiftDate and the back key perform.
		activity.findViewById(2131296738).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View viewButton) {
                
            	new PanelAnimator().hidePanelIfVisible(CsAppMl22Activity.this.host);
        		findViewById(2131296956).setVisibility(View.VISIBLE);

        		if (null != CsAppMl22Activity.this.getPopupMenu()) {
        			CsAppMl22Activity.this.getPopupMenu().stop();
        		}
            }
        });		
		
        // With no extras, the editor opens without a preset slot.
        findViewById(2131296956).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	
                Intent addIntent = new Intent(CsAppMl22Activity.this.host, AddReservationActivity.class);
                startActivityForResult(addIntent, CsAppMl22Activity.this.getResources().getInteger(2131361792));
            }
        }); 
        
        ScrollSyncManager.attach(activity);
        
        // Writes alen=false into the package-named preferences. commit writes synchronously on the
        // main thread.
        SharedPreferences.Editor edit = getSharedPreferences(this.getApplicationContext().getPackageName(), android.content.Context.MODE_PRIVATE).edit();
        edit.putBoolean("alen", false); 
        edit.commit();			

    	// Runs on each creation of the screen.
    	AlarmAudioService.releaseWakeLock(host);
	}
	
	//=====================================================================================================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	 // Shows the custom options popup instead of filling menu. Returning false tells Android
    	 // not to display a system options menu.
    	 new OptionsPopup().showOptionsPopup(host, mainMenuCallback);
        return false;
    }   

	//=====================================================================================================

	@Override
	protected void onDestroy()
	{
	    // Stops the popup and destroys the ad view if there is one. Then it prunes records by the
	    // period setting and closes the database; pruning must come first because it uses the same
	    // helper.
	    super.onDestroy();
	    
	    if (null != getPopupMenu()) {
	    	getPopupMenu().stop();
	    }
				
	    if (null != adView)
	      adView.destroy();

		if (null != database) {  
			DiscountRecords.deleteOlderThan(activity, database, getDisplayPeriodDays());

		  	database.close();
		} 	    		    	
	}
	
	//===================================================================================================== 
    	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Set only by the back path that reaches the end of the switch. finish runs after
        // super.onKeyDown.
        boolean closeActivity = false;
        
        switch (keyCode) {
   
	        // The back key works in stages. First it closes an open panel. Then it returns a
	        // canceled result when the screen was launched with a date. Otherwise it may show an
	        // interstitial, and only after that does it finish.
	        case KeyEvent.KEYCODE_BACK:
	        { 
	        	// Panel open: close it and return before super.onKeyDown and finish, so the
	        	// activity stays open.
	        	if (findViewById(2131296951).getVisibility() == View.VISIBLE) {
	        		new PanelAnimator().hidePanelIfVisible(host);
	        		findViewById(2131296956).setVisibility(View.VISIBLE);

	        		if (null != getPopupMenu()) {
	        			getPopupMenu().stop();
	        		}
		        	
		        	return false;	        		
	        	}
        	     	        		
	        	// Launched with all three date extras: report RESULT_CANCELED to the caller and
	        	// finish without the backup and ad steps.
	        	if ( (-1 != getIntent().getIntExtra("y", -1)) && (-1 != getIntent().getIntExtra("m", -1)) && (-1 != getIntent().getIntExtra("d", -1)) ) {
					setResult(Activity.RESULT_CANCELED);
					finish();
					
		        	return true;					
				}
								
	        	// Shows the view that onActivityResult hides at its start.
	        	findViewById(2131297294).setVisibility(View.VISIBLE);

				SharedPreferences pref = this.getSharedPreferences(this.getPackageName(), android.content.Context.MODE_PRIVATE);			
						
				// A backup is scheduled only when WidgetUpdater reports a changed stamp and the
				// ntbcp preference is true.
				if (WidgetUpdater.hasStampChanged(host, database) && true == (pref.getBoolean("ntbcp", false)))
					(new BackupWorkScheduler()).scheduleBackup(host);

				
				// When ads apply and showInterstitial returns 0, the method returns early and the
				// activity stays open. Any other result falls through to finish.
				if (!ProductExpiry.shouldShowOffer(host)) {
					if (adTask != null && adTask.showInterstitial() == 0) {	        			
						return false;
					}
				}
	        		        	
				closeActivity = true;
	        	
				break;

	        }	        
	    }

        // super.onKeyDown runs for every key that gets this far.
        super.onKeyDown(keyCode, event);

        if (closeActivity) {
        	finish();
        }
        
        // Returns false here, including after finish. Only the launched-with-date path returns
        // true.
        return false;
    }
    	
    //===================================================================================================== 

    @Override
    protected void onPause() {
	    // Stops the popup and pauses ads before super.onPause.
	    if (null != getPopupMenu()) {
	    	getPopupMenu().stop();
	    }

    	if (null != adTask) {
    		adTask.disableAds();
    	}
 	
    	if (null != adView) {
    	  adView.pause();
    	}
		
        super.onPause();
    }	
    
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) { 
		
		// PermissionUtil interprets the grant and returns a code. Request 3893 with code 0 reopens
		// the block menu for selectedAppointmentView.
		int resultId = PermissionUtil.handlePermissionResult(
				host, 
				uiHandler, 
				requestCode, 
				permissions, 
				grantResults 
			);

		if (requestCode == 3893 && resultId == 0) {
			showSelectedAppointmentMenu();
			return;
		}
				
		// Any other request with code 1 finishes the activity after a delay.
		if (requestCode != 3893 && resultId == 1) {

			try {
			    // The runnable runs on the main thread 4000 ms later. Any exception from posting
			    // is discarded.
			    uiHandler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	CsAppMl22Activity.this.finish();
			        	}
			    	}, 
			    	4000L
			    	);
			} catch (Exception e) {
			}
    		}					
    }
	
    //=====================================================================================================

    @Override
    protected void onResume() {
    	
        super.onResume();
         
        // Redraws the cached row and selected day on every resume, which also covers returning
        // from child screens.
        ReservationGridBuilder.drawCachedAppointments(activity, database, settings, uiHandler);
        ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);
         
		if (null != adView) {
	       adView.resume();
	    }  				    
	     
		// Creates the loader only when ad-free access is inactive and none exists, so repeated
		// resumes reuse one loader.
		if ( (!ProductExpiry.isAdbActive(getApplicationContext())) && null == adTask) {
			adTask = new AdLoader(host, uiHandler, null);
		}
		 
		if (null != adTask) {
	    	adTask.enableAds();
		}		
    }   
	
	@Override
	protected void onStart()
	{
	  // Starts pending alarm monitoring, restarts on a theme change, syncs bookmarks, reloads
	  // settings and rebuilds the service buttons.
	  super.onStart();
	  
      (new AlarmScheduler()).startMonitorIfPending(this.getApplicationContext());
	  
	  SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), android.content.Context.MODE_PRIVATE);
	
	  // A restarted instance stores the new code in its onCreate, so this check passes from then
	  // on. There is no return here, so the rest of onStart still runs on the finishing instance.
	  if	( CsAppMl22Activity.appThemeCode != ThemeUtils.getThemeMode(this.getApplicationContext()) ) {	
		    host.finish();
		    
		    host.startActivity(new Intent(host, host.getClass()));
			
		    host.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);			  
	  }

	  BookmarksBackup.syncAll(activity, database);
             
      settingsValues = PrefStore.loadSettings( activity.getApplicationContext() );
      
      weekStart = settingsValues.getAsInteger( this.getApplicationContext().getResources().getString(2131820708) ) ;
      
      weekLength = 7;
      
      viewModeCode = this.getResources().getInteger(2131361810);
      
      // A theme mode below 4 picks one icon for the menu button, and 4 or above picks the other.
      if (ThemeUtils.getThemeMode(activity) < 4) {
		  ((ImageView)activity.findViewById(2131296785)).setImageResource(2131231418);
      } else {
		  ((ImageView)activity.findViewById(2131296785)).setImageResource(2131231417);
      }

    	dateButton = ((Button)findViewById(2131296588));

	    // Rebuilt on every start. The returned map replaces the static field, and onResume, which
	    // runs next, draws the day with it.
	    reservationsByDay = ReservationGridBuilder.drawServiceButtons(activity, database, settings, refreshHandler);
	    
	}
	   
	@Override
	protected void onStop()
	{
		super.onStop();            
	}

    //===================================================================================================== 

    final Handler.Callback addMenuCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // arg1 carries the item id chosen in the search submenu that mainMenuCallback builds.
            int action = message.arg1;

            switch (action) {
      	      case 2131297322: 
      	      case 2131297324: {
      	        Intent intentReservationPick = new Intent(CsAppMl22Activity.this, SearchResourceRsv_v2.class);
      	    
      	        // Both ids open the same resource search. Extra m is 0 for 2131297324 and 1 for
      	        // 2131297322.
      	        if (action == 2131297324) {
      	        	intentReservationPick.putExtra("m", 0);
      	        } else if (action == 2131297322) {
      	        	intentReservationPick.putExtra("m", 1);
      	        }
      	         
      	        // Its result is handled in onActivityResult, which reads y/m/d and resets the
      	        // scroll.
      	        CsAppMl22Activity.this.startActivityForResult(intentReservationPick, CsAppMl22Activity.this.activity.getResources().getInteger(2131361819));
      	        
      	        break;
      	      }
      	      
      	      // Plain search with no mode extra. Its request code is the one the date picker also
      	      // uses.
      	      case 2131297323:
      	        CsAppMl22Activity.this.startActivityForResult(new Intent(CsAppMl22Activity.this, SearchRsv_v2.class), CsAppMl22Activity.this.getResources().getInteger(2131361818));
      	        break;
      	              	      
      	      // Same search screen, started in range mode.
      	      case 2131297325: {
      	        Intent intentSearchReservation = new Intent(CsAppMl22Activity.this, SearchRsv_v2.class);
      	        intentSearchReservation.putExtra("md", SearchRsv_v2.MODE_RANGE);
      	        
      	        CsAppMl22Activity.this.startActivityForResult(intentSearchReservation, CsAppMl22Activity.this.getResources().getInteger(2131361818));
      	        
      	        break;
      	      }
       	      
      	    }

            // Returns true for every id, including ids with no case.
            return true;
        }
    };
    
    //=====================================================================================================

    final Handler.Callback mainMenuCallback = new Handler.Callback() {
    	@Override
    	public boolean handleMessage(Message message) {
    		// arg1 carries the option id chosen in OptionsPopup.
    		int action = message.arg1;

    		switch (action) {
    		
    			case 2131296373: { // cycle zoom factor 1.0 -> 1.5 -> 2.0 -> 1.0
    				
    				SharedPreferences sp = CsAppMl22Activity.this.getSharedPreferences(CsAppMl22Activity.this.getPackageName(), android.content.Context.MODE_PRIVATE);
    				SharedPreferences.Editor editor = sp.edit();

      	    	    // Defaults to 1.0 when nothing is stored. A stored value other than 1.0, 1.5
      	    	    // or 2.0 is written back unchanged. Exact float comparison works because all
      	    	    // three values are exactly representable.
      	    	    float currentFactor = sp.getFloat(CsAppMl22Activity.this.getString(2131820974), 1.0f);

      	    	    float zoomEditFactor = currentFactor;
      	    	    
      	    	    if (currentFactor == 1.0f) {
      	    	    	zoomEditFactor = 1.5f;
      	    	    }
      	    	    else if (currentFactor == 1.5f) {
      	    	    	zoomEditFactor = 2.0f;
      	    	    }
      	    	    else if (currentFactor == 2.0f) {
      	    	    	zoomEditFactor = 1.0f;
      	    	    }
      	    	    
    				// Example: a stored 1.5 is saved as 2.0. The buttons and the day are then
    				// redrawn so the new factor takes effect.
    				editor.putFloat(CsAppMl22Activity.this.getString(2131820974), zoomEditFactor);

    				editor.commit();
      	    	    
					// reload buttons
		    		reservationsByDay = ReservationGridBuilder.drawServiceButtons(activity, database, settings, refreshHandler);

					// reload current date boxes
			    	ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);
			    	    				
    				break;
    			}    			
    			
    		    // Opens the search submenu anchored on the date button. Its items go to
    		    // addMenuCallback.
    		    case 2131296375:
    			{
    				PopupMenuBuilder.show(
    						CsAppMl22Activity.this.activity,
    						CsAppMl22Activity.this.addMenuCallback,
    						2131492907,
    						new int[]{2131297323, 2131297324, 2131297322, 2131297325},
    						CsAppMl22Activity.this.activity.getString(2131821901),
    						17,
    						CsAppMl22Activity.this.findViewById(2131296588));

    		    	break;
    		    }
    			 		    			
    			// Report item selection opens on the selected day, passed as y/m/d.
    			case 2131296374: {
    				Intent detailIntent = new Intent(CsAppMl22Activity.this.activity, SelRsvItems4rptDlg.class);
    		    	
    				detailIntent.setAction(Intent.ACTION_PICK);
 	        	    detailIntent.putExtra("y", selectedYear);		
 	        	    detailIntent.putExtra("m", selectedMonth);
	     	        detailIntent.putExtra("d", selectedDay);

    			    startActivityForResult(detailIntent, 17482);       
    				
    	    		break;
    			}
    				
    			case 2131296371: {
    				CsAppMl22Activity.this.startActivityForResult(new Intent(CsAppMl22Activity.this, CustomersActivity.class), CsAppMl22Activity.this.getResources().getInteger(2131361798));

    				break;
    			}
   				
    			// Its request code makes onActivityResult rebuild the service buttons on
    			// RESULT_OK.
    			case 2131296370: {
    				CsAppMl22Activity.this.startActivityForResult(new Intent(CsAppMl22Activity.this, ResourcesListAct.class), CsAppMl22Activity.this.getResources().getInteger(2131361814));

    				break;
    			}
   				
    			// Its request code triggers the offer and theme checks in onActivityResult, and
    			// the button rebuild on RESULT_OK.
    			case 2131296376: {
    				CsAppMl22Activity.this.startActivityForResult(new Intent(CsAppMl22Activity.this, AppConfigActivity.class), CsAppMl22Activity.this.getResources().getInteger(2131361797));

    				break;
    			}
   				
    			case 2131296377: {
    				CsAppMl22Activity.this.startActivityForResult(new Intent(CsAppMl22Activity.this, ToDoTasksActivity.class), CsAppMl22Activity.this.getResources().getInteger(2131361836));

    				break;
    			}    			
    			   
    			// Started without a result, so nothing is redrawn when it returns apart from
    			// onResume.
    			case 2131296372:
    			{

    			  Intent intent = new Intent(CsAppMl22Activity.this.activity, MassMessageActivity2.class);
    	          intent.setAction(Intent.ACTION_PICK);

    	          CsAppMl22Activity.this.startActivity(intent);				
    				
    			  break;
    			}			
    		    		
    	    }
    	        
    	    return true;
    	}
        };

    //=====================================================================================================

    // Confirmation result for deleting the selected appointment block.
    Handler.Callback deleteConfirmCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Any arg1 other than the confirm id leaves everything unchanged.
            if (message.arg1 != 2131297068) {
                return false;
            }

            // Schedules with code 2, deletes the record, rebuilds alarms and saves a stamp, in
            // that order. The id is read from selectedAppointmentView at each step, so the field
            // must not change while the dialog is open.
            NotificationScheduler.schedule(CsAppMl22Activity.this.selectedAppointmentView.appointmentId, 2, activity, database);

            new EventStore(getApplicationContext(), database).deleteRecord(CsAppMl22Activity.this.selectedAppointmentView.appointmentId);

            new reminder.alarm.AlarmScheduler().rescheduleAll(getApplicationContext(), database);

            new AlarmScheduler().saveStamp(host, System.currentTimeMillis(), 2);

            ReservationGridBuilder.drawCachedAppointments(activity, database, settings, uiHandler);
            ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);

            return false;
        }
    };

    // Confirmation result for deleting the cached reservation.
    Handler.Callback deleteCachedConfirmCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.arg1 != 2131297068) {
                return false;
            }

            // Deletes only the record through EventStore. Unlike the block delete, it does not
            // schedule or rebuild alarms.
            new EventStore(getApplicationContext(), database).deleteRecord(CsAppMl22Activity.this.cachedReservationView.appointmentId);

            ReservationGridBuilder.drawCachedAppointments(activity, database, settings, uiHandler);
            ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);

            return false;
        }
    };

    //=====================================================================================================

    private boolean shiftDate(View buttonView) {
    	
    	// Closes the panel and popup the same way the close button does, then moves the date.
    	new PanelAnimator().hidePanelIfVisible(this.host);   
    	
		findViewById(2131296956).setVisibility(View.VISIBLE);
		
		if (null != getPopupMenu()) {
			getPopupMenu().stop();
		}
				 
		// The title is set from a string resource on every shift.
		this.setTitle(this.getApplicationContext().getResources().getString(2131820714));
				
		Calendar calendarInstance = Calendar.getInstance();
				
		// Example: in day view, 31 December plus one day rolls over to 1 January of the next year,
		// because add normalizes the month and year.
		calendarInstance.set(Calendar.YEAR, selectedYear);
		calendarInstance.set(Calendar.MONTH, selectedMonth);
		calendarInstance.set(Calendar.DAY_OF_MONTH, selectedDay);
    				
		// The previous button has this id. Any other view moves the date forward.
		boolean isBack = (buttonView.getId() == 2131296585);
		
		int dayStep = (isBack) ? -1 : 1;

    	// A mode other than 0 or 1 leaves the date unchanged, but it is still stored and redrawn.
    	switch (Integer.parseInt(settings.getSetting(activity.getString(2131820662)))) {
	    	 
	       case 0: { // Day
		    		
		    	calendarInstance.add(Calendar.DATE, dayStep);
	       
	    	   break;
	       }
           case 1: { // Week

	    	   calendarInstance.add(Calendar.DATE, dayStep * weekLength );
	    	   break;
	       }
	   }	
		
		
		// A result outside the years 1971 to 2100 is dropped and the selection stays as it was.
		if (calendarInstance.get(Calendar.YEAR) >= 1971 && calendarInstance.get(Calendar.YEAR) <= 2100) {
			selectedYear = calendarInstance.get(Calendar.YEAR);					    	
			selectedMonth = calendarInstance.get(Calendar.MONTH);
			selectedDay = calendarInstance.get(Calendar.DATE);
	    		
			// Refresh the display 
			ReservationGridBuilder.refreshDay(activity, database, settings, uiHandler, selectedYear, selectedMonth, selectedDay, reservationsByDay);
		}		
		
		return false;
	} 	   
	//=====================++
    
    //--------------------------
    //  for reservation block menu.
    //--------------------------   
    public void showAppointmentSimpleMenuPopup(View cachedButtonView) { // aka appointment block. 

        // Stored first so the confirmation, permission and menu-item callbacks all read this
        // block.
        selectedAppointmentView = (AppointmentBlock)cachedButtonView; 
              
        long appointmentId = selectedAppointmentView.appointmentId;

        // values must be non-null here, because the getAsLong calls below use it directly.
        ContentValues values = DiscountRecords.loadValues(appointmentId, activity, database);

		// Loads the record for the service id under key 2131821070, the same key that
		// onSlotClicked writes the target service to.
		ContentValues resourceRecord = new ReservationValuesReader(
				getApplicationContext(), 
				database
			).loadRecord(
				values.getAsLong(getApplicationContext().getResources().getString(2131821070)));
        		
    	Calendar calendarInstance = Calendar.getInstance();

    	calendarInstance.setTimeInMillis(values.getAsLong(activity.getString(2131821065)));
    	
        // The message is the resource record's name field, then the block's date and time.
        String message = resourceRecord.getAsString(getApplicationContext().getResources().getString(2131821062)) + " / " +
            	 TimeFormat.formatDateTime(activity, calendarInstance);
                
		PopupHelper popupHelper = new PopupHelper();

		popupHelper.createPopup(host, 2131492974);

		View popupView = popupHelper.getContentView();
		PopupWindow popupWindow = popupHelper.getPopupWindow();

			popupHelper.setMessage(message);		
		
	        ((Button)popupView.findViewById(2131296843)).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View buttonView) { 
        		
	        	CsAppMl22Activity.this.onAppointmentMenuItemClick(buttonView);
	        	
        		popupWindow.dismiss();
        	}
	        });         	
        	
	        ((Button)popupView.findViewById(2131296847)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) { 
                
            	CsAppMl22Activity.this.onAppointmentMenuItemClick(buttonView);
            	
            	 popupWindow.dismiss();
            }
        });		

	        ((Button)popupView.findViewById(2131296837))
	        .setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View buttonView) {
	        		
	            	CsAppMl22Activity.this.onAppointmentMenuItemClick(buttonView);
	        			
	            	popupWindow.dismiss();
	            	}
	            }); 		
	         
	        // Computed from the string under key 2131821092. Bit value 2 controls one action
	        // button, and bit value 1 controls the buttons further down.
	        int attachmentFlags = DiscountRecords.attachmentFlags( values.getAsString( getString(2131821092)), getApplicationContext(), database );

	        // The button is wired only when bit 2 is set. Otherwise its whole row is hidden.
	        if ((attachmentFlags & 2) != 0) {
	        	((Button) popupView.findViewById(2131296849))
	        	.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View buttonView) {

	        			ReservationPopups.showActionPopup(
	        					activity,
	        					database, 
	        					settings, 
	        					2,
	        					3,
	        					appointmentId,
	        					null,
	        					buttonView.getId(),
	        					selectedAppointmentView
	        					);	          
	  		            
	        			popupWindow.dismiss();
	        		}		            		            
	        	}); 		        	         
	        } else {
	        	popupView.findViewById(2131296850).setVisibility(View.GONE);
	        }

	        // The setting counts as on only when it trims to Y. When it is off, or the device
	        // lacks voice or SMS capability, the matching row is hidden.
	        boolean notificationsEnabled = PrefStore.getSettingFor(host, host.getString(2131820711)).trim().equals("Y");

	        if (!notificationsEnabled || !PhoneActions.isVoiceCapable(host)) {
	        	popupView.findViewById(2131296836).setVisibility(View.GONE);
	        }

	        if (!notificationsEnabled || !PhoneActions.isSmsCapable(host)) {
	        	popupView.findViewById(2131296852).setVisibility(View.GONE);
	        }

	        // When the setting is off or bit 1 is clear, both rows are hidden whatever the device
	        // supports.
	        if (notificationsEnabled && (attachmentFlags & 1) != 0) {

	        	((Button)popupView.findViewById(2131296851)).setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View buttonView) {
	        			ReservationPopups.showActionPopup(
	        					activity,
	        					database, 
	        					settings, 
	        					2,
	        					4,
	        					appointmentId,
	        					null,
	        					buttonView.getId(),	
	        					selectedAppointmentView
	        					);	            	

	        			popupWindow.dismiss();
	        		}
	        	}); 

	        	((Button)popupView.findViewById(2131296835)).setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View buttonView) {
	        			ReservationPopups.showActionPopup(
	        					activity,
	        					database, 
	        					settings, 
	        					1,
	        					4,
	        					appointmentId,
	        					null,
	        					buttonView.getId(),	
	        					selectedAppointmentView
	        					);	            	

	        			popupWindow.dismiss();
	        		}
	        	}); 
	        } else {
	        	popupView.findViewById(2131296852).setVisibility(View.GONE);
	        	popupView.findViewById(2131296836).setVisibility(View.GONE);	
	        }

	        // This row is shown only when both the package check and bit 1 hold, and hidden
	        // otherwise.
	        if (AccessUtil.isPackageInstalled(host) && (attachmentFlags & 1) != 0) {
	        	popupView.findViewById(2131297536).setVisibility(View.VISIBLE);
	        	popupView.findViewById(2131297535).setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View buttonView) {
	        			ReservationPopups.showActionPopup(
	        					activity,
	        					database, 
	        					settings, 
	        					1,
	        					4,
	        					appointmentId,
	        					null,
	        					buttonView.getId(),	
	        					selectedAppointmentView
	        					);	            	

	        			popupWindow.dismiss();
	        		}
	        	}); 
	        } else {
	        	popupView.findViewById(2131297536).setVisibility(View.GONE);
	        }

	        // This button appears only when the string under key 2131821092 is non-null and
	        // non-empty. The same string fed attachmentFlags above.
	        if ( (values.getAsString( getString(2131821092) ) != null) && ( !values.getAsString( getString(2131821092) ).isEmpty()) ) {

	        	popupView.findViewById(2131297457).setVisibility(View.VISIBLE); 

	        	popupView.findViewById(2131297456).setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View buttonView) {
	        			ReservationPopups.showActionPopup(
	        					activity,
	        					database, 
	        					settings, 
	        					1,
	        					5,
	        					appointmentId,
	        					null,
	        					buttonView.getId(),	
	        					selectedAppointmentView
	        					);	            	

	        			popupWindow.dismiss();
	        		}
	        	}); 
	        } else {
	        	popupView.findViewById(2131297457).setVisibility(View.GONE); 
	        }

	        ((Button)popupView.findViewById(2131296841)).setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View buttonView) { 

	        		// Delete goes through onAppointmentMenuItemClick, which asks for confirmation
	        		// before anything is removed.
	        		CsAppMl22Activity.this.onAppointmentMenuItemClick(buttonView);

	        		popupWindow.dismiss();
	        	}
	        });

        // Anchored on the block that was tapped.
        popupHelper.showPopup(host, cachedButtonView, ThemeUtils.getThemeMode(host));
    }
    
    //=====================++
    
    //--------------------------
    // menu of the cached reservation buttons.
    //--------------------------   
    public void showCachedReservationMenuPopup(View cachedButton) {
    	
    	Resources resources = getApplicationContext().getResources();
        
        CachedAppointmentButton cachedButtonView = (CachedAppointmentButton)cachedButton; 
        
        long appointmentId = cachedButtonView.appointmentId;
        
        // Set before anything loads, so onAppointmentMenuItemClick and deleteCachedConfirmCallback
        // use this button's id.
        setCurrCachePopupMenuAnchorView(cachedButtonView);
        
    	ContentValues reservationValuesRecord = 
    			DiscountRecords.loadValues(appointmentId, 
    					activity, database
    					);
    	
    	Calendar calendarInstance = Calendar.getInstance();

    	// The record must load here, because its start time is read without a null check.
    	calendarInstance.setTimeInMillis(reservationValuesRecord.getAsLong(activity.getString(2131821065)));
      	
    	// Unlike the block menu, a missing or empty resource record only drops the name from the
    	// message.
    	ContentValues resourceRecord = 
    			AppointmentDataAccess.loadResource(reservationValuesRecord.getAsLong(
    					getString(2131821070)),
    					getApplicationContext(),
    					database
    					);
    	        
        // Example: a resource named Room A gives "** Room A / " followed by the formatted date and
        // time and " **".
        String message = "** " ;
        
    	if (resourceRecord != null && resourceRecord.size() > 0 ) {
   		    message = message + resourceRecord.getAsString(getString(2131821062)) + " / ";
   		}
    	
    	message = message + TimeFormat.formatDateTime(getApplicationContext(), calendarInstance);
            
		message = message + " **";
   
		PopupHelper popupHelper = new PopupHelper();

		popupHelper.createPopup(host, 2131492917);

		View popupView = popupHelper.getContentView();
		PopupWindow popupWindow = popupHelper.getPopupWindow();
		
			popupHelper.setMessage(message);
			
	        ((Button)popupView.findViewById(2131296488))
	        .setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View buttonView) {
	            	
	            	CsAppMl22Activity.this.onAppointmentMenuItemClick(buttonView);
	            	
	            	popupWindow.dismiss();
	            }
	        });		

	        // Same flag rules as the block menu: bit 2 controls one button, bit 1 the buttons
	        // further down.
	        int attachmentFlags = DiscountRecords.attachmentFlags(
	        		reservationValuesRecord.getAsString(getString(2131821092)),
	        		getApplicationContext(), database);

	        if ((attachmentFlags & 2) != 0) {
	        	((Button) popupView.findViewById(2131296494))
	        	.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View buttonView) {

	        			ReservationPopups.showActionPopup(
	        					activity,
	        					database, 
	        					settings, 
	        					2,
	        					3,
	        					appointmentId,
	        					null,
	        					buttonView.getId(),	
	        					selectedAppointmentView
	        					);	           

	        			popupWindow.dismiss();
	        		}
	        	}); 	
	        } else {
	        	popupView.findViewById(2131296495).setVisibility(View.GONE);
	        }

	        // Read and trimmed the same way as in the block menu.
	        boolean notificationsEnabled = PrefStore.getSettingFor(host, host.getString(2131820711)).trim().equals("Y");

	        if (!notificationsEnabled || !PhoneActions.isVoiceCapable(host)) {
	        	popupView.findViewById(2131296483).setVisibility(View.GONE);
	        }

	        if (!notificationsEnabled || !PhoneActions.isSmsCapable(host)) {
	        	popupView.findViewById(2131296497).setVisibility(View.GONE);
	        }
	         
			// When the setting is off or bit 1 is clear, both rows are hidden.
			if (notificationsEnabled && (attachmentFlags & 1) != 0) {
		            
		        ((Button)popupView.findViewById(2131296496))
		        .setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View buttonView) { 
		            	
		            				ReservationPopups.showActionPopup(
		                   	   			activity,
		                   	   			database, 
		                   	   			settings, 
		                   	   			2,
		                   	   			4,
		                   	   			appointmentId,
		                   	   			null,
		                   	   			buttonView.getId(),	
		                   	   			selectedAppointmentView		                   	   			
		                   	   		);	            	
		            	
		            	 popupWindow.dismiss();
		            }
		        }); 
		        
		    	 ((Button)popupView.findViewById(2131296482))
		         .setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View buttonView) {
			            	
		            				ReservationPopups.showActionPopup(
		                   	   			activity,
		                   	   			database, 
		                   	   			settings, 
		                   	   			1,
		                   	   			4,
		                   	   			appointmentId,
		                   	   			null,
		                   	   			buttonView.getId(),	
		                   	   			selectedAppointmentView		                   	   			
		                   	   		);	            	
		            		
		                	 popupWindow.dismiss();
			            }
		            }); 		     			        
			    	 
		    	} else {
		        	popupView.findViewById(2131296497).setVisibility(View.GONE);
		        	popupView.findViewById(2131296483).setVisibility(View.GONE);
		    	}

			// Shown only when the package check and bit 1 both hold.
			if (AccessUtil.isPackageInstalled(host) && (attachmentFlags & 1) != 0) {
				popupView.findViewById(2131297536).setVisibility(View.VISIBLE);
				popupView.findViewById(2131297535).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View buttonView) {
						ReservationPopups.showActionPopup(
								activity,
								database, 
								settings, 
								1,
								4,
								appointmentId,
								null,
								buttonView.getId(),	
								selectedAppointmentView
								);	            	

						popupWindow.dismiss();
					}
				}); 
			} else {
				popupView.findViewById(2131297536).setVisibility(View.GONE);
			}

		        ((Button)popupView.findViewById(2131296486)).setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View buttonView) {
		        		
		            	// Delete goes through onAppointmentMenuItemClick, which takes its id from
		            	// cachedReservationView.
		            	CsAppMl22Activity.this.onAppointmentMenuItemClick(buttonView);
		        		
		        		popupWindow.dismiss();
		            }
		        }); 		
		 
        // Anchored on the cached button that was tapped.
        popupHelper.showPopup(host, cachedButton, ThemeUtils.getThemeMode(host));
        
    }
 
	//--------------------------
  	// 	Used to access the cached reservation of the open menu for drag and drop actions.
  	//--------------------------
	
	public void setCurrCachePopupMenuAnchorView(View buttonView) {		
		// The cast throws ClassCastException for any view that is not a CachedAppointmentButton.
		this.cachedReservationView = ((CachedAppointmentButton)buttonView);
	}	
}
