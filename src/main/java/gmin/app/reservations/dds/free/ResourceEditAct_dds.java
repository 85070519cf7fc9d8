/*
 * Edits one reservation record and its list of line items. onCreate wires the buttons and popups
 * and opens the DatabaseHelper. onStart fills the header fields and builds one TableRow per stored
 * item, and the save button writes the header through AppointmentDataAccess and each row through
 * ItemStore. Rows are plain views whose ValueEdit and TypeButton children carry the item's row id,
 * kind and type code, so saving and deleting find their data by walking the table. Handler
 * callbacks react to popup menus, templates and confirm dialogs, sharing colorValue,
 * textColorValue, reservationId and selectedRowId with the rest of the activity.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.AlarmScheduler;
import app.data.ConfirmDialog;
import app.data.ContentRecord;
import app.data.ItemStore;
import app.data.ListMenuPopup;
import app.data.PanelAnimator;
import app.data.AppointmentDataAccess;
import app.data.ServiceListPopup;
import app.data.PrefStore;
import app.data.ThemeUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gmin.app.lib.modcsappcommon.ColorPickerActCL;

import java.util.ArrayList;

public class ResourceEditAct_dds extends Activity {

    /**
     * Panel helper; setupPanel is called at the end of onCreate, once the layout has been
     * inflated.
     */
    PanelAnimator dataSync;

    TextView titleView;
    EditText nameEdit;
    EditText descriptionEdit;
    DatabaseHelper db;

    /**
     * Read from the "sid" extra, -1 meaning a new reservation; after a successful insert on save
     * it holds the new id, so the item rows are written against it.
     */
    long reservationId;

    /**
     * The activity itself, kept in a field so the anonymous callbacks and the inner view classes
     * can use it both as a Context and for findViewById.
     */
    Activity context = this;

    /**
     * Label placed after every value cell, built from the default-prefix setting in onCreate.
     */
    private String prefixText = "";

    /**
     * Row id of the item whose delete icon was tapped last; onRowDeleteAction reads it after the
     * user confirms.
     */
    private long selectedRowId = -1L ;

	/**
	 * Shared by every row built in addRow and reloadRows; both are created in onCreate and must
	 * exist before onStart calls reloadRows.
	 */
	TableRow.LayoutParams cellParams = null;
	TableRow.LayoutParams buttonParams = null;

	/**
	 * Request code that onActivityResult matches to recognise the result of the color picker.
	 */
	private final int colorRequestCode = 7092;
	/**
	 * Background color of the color cell, -1 meaning no color, in which case the cell uses the
	 * rounded_edit_text drawable; as an int, -1 is 0xFFFFFFFF, opaque white, which is how a
	 * textColorValue of -1 renders.
	 */
	private int colorValue = -1 ;
	private int textColorValue = -1 ;

    /**
     * Set only on the first load of an existing reservation and left null for a new one; saving
     * compares the header against them to decide whether to record an alarm stamp.
     */
    private String originalName = null;
    private Integer originalColor = null;
    /**
     * Makes onStart load the fields once per activity instance; onStart runs again when returning
     * from the color picker and would otherwise overwrite unsaved edits with the stored values.
     */
    private boolean fieldsLoaded = false;

    // Kinds of the ValueEdit cells in a row
    private final int kindText = 1;
    /**
     * kindText cells feed the item's text column as is, kindNumber cells feed the value column and
     * are parsed as a double on save.
     */
    private final int kindNumber = 2;


    /**
     * Wires the listeners, opens the database and prepares the shared row layout params; the
     * fields themselves are filled later in onStart.
     */
    @Override
    protected void onCreate( Bundle si ){
        super.onCreate( si );
        // The theme has to be applied before setContentView so the inflated views pick it up.
        ThemeUtils.applyThemeWithDefault(context);
        // Android only accepts window features requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reservation_edit);

        Intent intent = getIntent();
        reservationId = intent.getLongExtra( "sid", -1L );

        titleView = (TextView)findViewById( R.id.reservation_edit_title_text ) ;
        nameEdit = (EditText) findViewById( R.id.reservation_edit_name_tv );
        descriptionEdit = (EditText) findViewById( R.id.reservation_edit_description_ev );

        findViewById(R.id.reservation_edit_color_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListMenuPopup.showListMenuPopup(context, view, "?", ListMenuPopup.KIND_14, onColorMenu);
            }
        });
        findViewById(R.id.reservation_edit_more_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListMenuPopup.showListMenuPopup(context, view, "?", ListMenuPopup.KIND_13, onMenuAction);
            }
        });
        findViewById(R.id.reservation_edit_templates_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceListPopup.showServicePopup(context, view, db, onPickerDone);
            }
        });

        findViewById(R.id.reservation_edit_save_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        // Without a stored id there is nothing to delete, so the delete button is hidden for a new
        // reservation.
        if( reservationId == -1L ){
            // Boljše je skriti gumb
            findViewById( R.id.reservation_edit_delete_b ).setVisibility(View.GONE);
        } else {
            // edino, ko je bil pravilno sprejet id storitve, lahko vključimo gumb
            findViewById( R.id.reservation_edit_delete_b ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmDialog.showConfirmDialog(view, "", "", onDeleteAction, false);
                }
            } );
        }
        // Close Listener
        findViewById(R.id.reservation_edit_close_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        // Opened after the listeners are set, which is fine because every listener uses db only
        // when clicked.
        db = new DatabaseHelper( getApplicationContext() );
        // Items copied from a template before the first save are stored under reservation -1 and
        // are moved to the new id when saving, so a fresh start clears any left over from an
        // earlier session; on recreation si is non-null and this session's items are kept.
        if( reservationId == -1L && si == null )
            ItemStore.deleteByKey( reservationId, context, db );

        InputFilter[] inputFilters = new InputFilter[1];
        // The name is limited to 25 characters.
        inputFilters[0] = new InputFilter.LengthFilter( 25 );
        nameEdit.setFilters( inputFilters );

        // The setting is trimmed and split on commas or spaces and only the first token is kept,
        // with a leading space to separate it from the value; "ab, cd" gives " ab".
        prefixText = " "+new PrefStore(getApplicationContext()).getSetting(context.getString(R.string.setting_item_defaultprefix)).trim().split("[,\\ ]" )[0] ;

        cellParams = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT );
        // Cells get half of row_margin_r on every side and are centred vertically.
        cellParams.setMargins(context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ) / 2, context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ) / 2, context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ) / 2, context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ) / 2);
		cellParams.gravity = Gravity.CENTER_VERTICAL;
		// Buttons fill the row height, with full row_margin_r left and right and row_min_margin_r
		// above and below.
		buttonParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
		buttonParams.setMargins(context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ), context.getResources().getDimensionPixelSize( R.dimen.row_min_margin_r ), context.getResources().getDimensionPixelSize(R.dimen.row_margin_r), context.getResources().getDimensionPixelSize(R.dimen.row_min_margin_r));
		buttonParams.gravity = Gravity.CENTER_VERTICAL;

        dataSync = new PanelAnimator() ;
        dataSync.setupPanel(context);

    }  // end of onCreate

    /**
     * Releases the database; the save, delete and close paths also close it before finishing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /**
     * Fills the header from the database or with defaults, then builds the item rows; the
     * fieldsLoaded check skips all of it on later starts.
     */
    @Override
    protected void onStart(){
        super.onStart();
        if( fieldsLoaded )
            return;
        fieldsLoaded = true;
        Resources res = getApplicationContext().getResources();
        // New reservation: duration 1, price 0 and no color.
        if( reservationId == -1 ){
            titleView.setText( res.getString( R.string.reservation_edit_title_new ) );
            ((EditText)findViewById( R.id.reservation_edit_duration_hours_tv )).setText("1");
            ((EditText)findViewById( R.id.reservation_edit_price_ev )).setText("0");
            colorValue = -1 ;
            textColorValue = -1 ;
            findViewById(R.id.reservation_edit_color_iv).setBackgroundResource(R.drawable.rounded_edit_text) ;
            ((TextView)findViewById(R.id.reservation_edit_color_iv)).setTextColor(textColorValue);
        } else {
            // Existing reservation: every header field is read from the row returned by getById,
            // with column names taken from string resources.
            ContentValues values = AppointmentDataAccess.getById(reservationId, context, db);
            String name = values.getAsString(res.getString(R.string.reservation_table_name_name));
            // Only the first load sets originalName, so the save comparison is against the stored
            // value, not a value typed since.
            if (originalName == null)
                originalName = name;
            String description = values.getAsString(res.getString(R.string.reservation_table_name_description));
            nameEdit.setText(name);
            descriptionEdit.setText(description);
            ((EditText) findViewById(R.id.reservation_edit_duration_hours_tv))
                    .setText("" + values.getAsInteger(res.getString(R.string.reservation_table_name_duration_hours)));
            ((EditText) findViewById(R.id.reservation_edit_price_ev))
                    .setText("" + values.getAsInteger(getString(R.string.reservation_table_name_price)));

			colorValue = values.getAsInteger( getString( R.string.reservation_table_name_color ) ) ;
			textColorValue = values.getAsInteger( getString( R.string.reservation_table_name_textcolor ) ) ;
            // Boxed so the save check can call equals on the Integer returned by getAsInteger.
            if (originalColor == null)
                originalColor = new Integer(colorValue);

			// A stored color of -1 resets the text color to -1 as well, matching the no-color
			// state used for new reservations.
			if( colorValue == -1 ) {
				findViewById(R.id.reservation_edit_color_iv).setBackgroundResource(R.drawable.rounded_edit_text);
                textColorValue = -1 ;
            }
			else {
                findViewById(R.id.reservation_edit_color_iv).setBackgroundColor(colorValue);
            }
			((TextView)findViewById(R.id.reservation_edit_color_iv)).setTextColor(textColorValue);

        }
        // V vsakem primeru naložimo vse storitve
        reloadRows();
    }

    /**
     * Appends an empty row whose ValueEdits carry row id -1, which makes save insert it as a new
     * item rather than update one; its type starts as -9998, shown with the product label.
     */
    private void addRow(){

		TextView nameBox = new ValueEdit( context, -1L, kindText );
		nameBox.setSingleLine();
		nameBox.setMinEms(7);
        nameBox.setGravity(Gravity.CENTER);

		TextView valueBox = new ValueEdit( context, -1L, kindNumber );
		valueBox.setSingleLine();
		valueBox.setMinEms(3);
		// The value cell takes decimal input because save parses it with Double.parseDouble.
		valueBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT );

        TextView curBox = new TextView( context );
        ThemeUtils.setTextViewAppearance(context, curBox, R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small);
        curBox.setText(prefixText );
        curBox.setTextColor(ThemeUtils.getThemeColor( context, R.attr.colorPrimaryDark));
        curBox.setPadding(context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ), 1, context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ), 1);
        curBox.setGravity(Gravity.CENTER);

        // setOnClickListener makes the button clickable again, although the TypeButton constructor
        // turns clicking off.
        TypeButton button = new TypeButton( context, -1L, -9998 ) ;
        button.setPadding( context.getResources().getDimensionPixelSize( R.dimen.row_no_margin_r ), 0, context.getResources().getDimensionPixelSize(R.dimen.row_no_margin_r ), 0 );
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Menu
                ListMenuPopup.showListMenuPopup(context, view, context.getString(R.string.popup_type_prompt), ListMenuPopup.KIND_12, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        onTypeSelected(view, message);
                        return false;
                    }
                });
            }
        });

        ImageView deleteButton = new ImageView( context );
        // Theme modes below 5 use the minus drawable, other modes minus_dark, the same rule as in
        // RowIcon.
        if( ThemeUtils.getThemeMode(context) < 5 )
            deleteButton.setImageResource( R.drawable.minus );
        else
            deleteButton.setImageResource( R.drawable.minus_dark );
        deleteButton.setBackgroundResource(ThemeUtils.getThemeResourceId(context, R.attr.themeSelectableItemBackgroundBorderless_CS));
        deleteButton.setClickable( true );
        deleteButton.setPadding( context.getResources().getDimensionPixelSize( R.dimen.row_no_margin_r ), context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ), context.getResources().getDimensionPixelSize( R.dimen.row_no_margin_r ), context.getResources().getDimensionPixelSize( R.dimen.row_margin_r )) ;

        // Children are added as name, value, prefix label, type button and delete icon; save and
        // delete find the ValueEdits and TypeButton by class, not by position.
        TableRow row = new TableRow( context ) ;
        row.addView( nameBox, cellParams );
        row.addView( valueBox, cellParams );
        row.addView( curBox, cellParams);
        row.addView(button, buttonParams);
		row.addView( deleteButton, buttonParams) ;

        // New rows always go to the bottom of the table.
        final TableLayout tl = (TableLayout)context.findViewById(R.id.reservation_edit_content_tlay);
        tl.addView( row );

    }


    /**
     * Shows the notice when at least one row's TypeButton holds -9996 (service) or -9995
     * (appointment) and hides it otherwise. TypeButton.updateLabel calls this on each construction
     * and type change, so the notice follows edits at once.
     */
    private void updateEmptyState() {
        int total = 0 ;
        for( int i=0; i< ((TableLayout)context.findViewById(R.id.reservation_edit_content_tlay)).getChildCount(); i++){
            View row = ((TableLayout)context.findViewById(R.id.reservation_edit_content_tlay)).getChildAt(i) ;
            if( row instanceof TableRow) {
                TableRow trow = (TableRow)( ((TableLayout)context.findViewById(R.id.reservation_edit_content_tlay)).getChildAt(i) ) ;
                for( int j=0; j < trow.getChildCount(); j++){
                    if( trow.getChildAt(j) instanceof TypeButton){
                        // Service and appointment rows show the notice
                        switch( ((TypeButton)trow.getChildAt(j)).getType() ){
                            case -9996 : case -9995 :
                                total = 1 ;
                                break ;
                        }
                    }
                }
            }
        }
        // total works as a flag; it is set to 1 by any matching row.
        if( total == 1 )
            findViewById(R.id.reservation_edit_content_notice_tv).setVisibility( View.VISIBLE);
        else
            findViewById(R.id.reservation_edit_content_notice_tv).setVisibility(View.GONE);
    }

    /**
     * Maps the menu item id in arg1 to a type code: service and service_add give -9996, payment
     * and addition -9997, appointment -9995, product -9998. Any other id leaves the button
     * unchanged. Only the button changes; the database is written on the next save.
     */
    private void onTypeSelected(View v, Message msg ){
        if( v instanceof TypeButton ) {
            int type = -1;
            switch ( msg.arg1 ) {
                case R.id.list_item_menu_service: case R.id.list_item_menu_service_add:
                    type = -9996;
                    break;
                case R.id.list_item_menu_payment: case R.id.list_item_menu_addition:
                    type = -9997;
                    break;
                case R.id.list_item_menu_appointment:
                    type = -9995;
                    break;
                case R.id.list_item_menu_product:
                    type = -9998;
                    break ;
            }
            if( type != -1 ) {
                ((TypeButton)v).setType(type);
            }
        }
    }

    /**
     * Handles the save, delete and close buttons, told apart by the view id.
     */
    private void onButtonClick( View v ){
        if( v.getId() == R.id.reservation_edit_save_b ){

            ContentValues values = new ContentValues() ;

			// The price is stored as an int: "12" gives 12, while "12.5" or a number too large for
			// an int throws NumberFormatException and is stored as 0.
			String price = ((EditText) findViewById(R.id.reservation_edit_price_ev)).getText().toString() ;
			if (price == null || price.isEmpty()) {
                values.put( getString( R.string.reservation_table_name_price ), 0 );
			}
            else {
                // A price that is not an integer, e.g. too long, is stored as 0 too.
                int priceValue = 0;
                try { priceValue = Integer.parseInt(price ); } catch (NumberFormatException e) {}
                values.put( getString( R.string.reservation_table_name_price ), priceValue );
			}

            // Without a name a notice is shown and nothing is written, so the price values
            // prepared above are discarded.
            if( nameEdit.getText().toString() == null || nameEdit.getText().toString().isEmpty() ) {
                ThemeUtils.showProgressDialog(context, getString(R.string.reservation_edit_name_notice));
                return;
			}
            values.put(getApplicationContext().getResources().getString(R.string.reservation_table_name_name), nameEdit.getText().toString().trim());
            values.put(getApplicationContext().getResources().getString(R.string.reservation_table_name_description), descriptionEdit.getText().toString().trim());
            // The color and text color are stored as they are, including -1 for no color.
            values.put( getApplicationContext().getResources().getString(R.string.reservation_table_name_color), colorValue) ;
            values.put( getApplicationContext().getResources().getString(R.string.reservation_table_name_textcolor), textColorValue) ;

            // The duration is parsed only when the field is non-empty; a parse failure leaves the
            // key out, so an update keeps the stored duration.
            if( ((EditText)findViewById(R.id.reservation_edit_duration_hours_tv)).getText().toString() != null
                            && !((EditText)findViewById(R.id.reservation_edit_duration_hours_tv)).getText().toString().isEmpty() ){
                try {
                    values.put(getApplicationContext().getResources().getString(R.string.reservation_table_name_duration_hours),
                            Integer.parseInt(((EditText) findViewById(R.id.reservation_edit_duration_hours_tv)).getText().toString())) ;
                } catch (Exception e) {}
			}


            if (reservationId != -1) { // Kadar spreminjam obstoječo storitev
                // Spremeni
                AppointmentDataAccess.update(reservationId, values, context, db);
            } else { // Kadar dodajam novo storitev
                // A new reservation is stored with status 1.
                values.put( getApplicationContext().getResources().getString(R.string.reservation_table_name_status), 1) ;
                reservationId = AppointmentDataAccess.insert(values, context, db);
            }

            // Podatke o stavkah vstavim
            if( reservationId != -1L){
                // Ni bilo napake pri vstavljanju, nadaljujem z vstavljanjem stavk
                String txt = null ;
                double val = 0 ;
                int type = -1 ;
                long rowId;
                // Each TableRow becomes one item; rows whose cells are empty or whose value does
                // not parse are skipped, not rejected.
                for( int i=0; i< ((TableLayout)context.findViewById(R.id.reservation_edit_content_tlay)).getChildCount(); i++){
                    if( ((TableLayout)context.findViewById(R.id.reservation_edit_content_tlay)).getChildAt(i) instanceof TableRow) {

                        TableRow trow = (TableRow)( ((TableLayout)context.findViewById(R.id.reservation_edit_content_tlay)).getChildAt(i) ) ;
                        // -9999 marks a row without any ValueEdit, and intent is the flag that
                        // drops the row once a check fails.
                        rowId = -9999 ;
                        int intent = 1 ;
                        for( int j=0; j < trow.getChildCount(); j++){
                            // Med otroki trow iščem tako ValueEdit kot TypeButton
                            if( trow.getChildAt(j) instanceof ValueEdit) {
                                // Both ValueEdits in a row carry the same row id, so either one
                                // yields the item id.
                                rowId = ((ValueEdit) trow.getChildAt(j)).getRowId();
                                if( ((ValueEdit)trow.getChildAt(j)).getText().toString() == null
                                        || ((ValueEdit)trow.getChildAt(j)).getText().toString().isEmpty() ) {
                                    intent = 0;
                                    break ; // Izstopil bom iz for zanke
                                }
                                if (((ValueEdit) trow.getChildAt(j)).getKind() == kindText)
                                    txt = ((ValueEdit) trow.getChildAt(j)).getText().toString();
                                else
                                    try {
                                        // Zamenjava morebitne vejice v piko, če je primer takšen, da je uporabnik naredil:
                                        // "30,50" namesto pravilne oblike "30.50"
                                        val = Double.parseDouble(((ValueEdit) trow.getChildAt(j)).getText().toString().replace(",","."));
                                    } catch (Exception e) {
                                        // javljena napaka ali pri pretvorbi ali če je število "prazno"
                                        intent = 0;
                                        break ;
                                    }
                            }
                            if( trow.getChildAt(j) instanceof TypeButton){
                                // The type code comes from the row's TypeButton, as set at
                                // construction or through onTypeSelected.
                                type = ((TypeButton)trow.getChildAt(j)).getType() ;

                            }
                            if( intent == 0 )
                                break ;
                        }
                        // Za vsako izmed vrstic se vpiše v bazo podatkov, če ni nastala napaka, torej, če intent == 1
                        if( intent != 0 && rowId != -9999 ) {
                            ContentValues values2 = new ContentValues();
                            values2.put(context.getString(R.string.payment_table_name_reservation), reservationId);
                            values2.put(context.getString(R.string.payment_table_name_text), txt);
                            values2.put(context.getString(R.string.payment_table_name_value), val);
                            values2.put(context.getString(R.string.payment_table_name_type), type);
                            if (rowId == -1) // insert
                                ItemStore.insert(values2, context, db);
                            else
                                ItemStore.update2(rowId, values2, context, db);
                        }
                    }
                }

                // Preverim, in če spremenimo ime ali pa barvo tabele rezervacije, restartam alarm

                if( originalName == null || originalColor == null ||
                        !(originalName == null || (originalName.equals(values.getAsString( context.getString(R.string.reservation_table_name_name) )) && originalColor.equals(values.getAsInteger(getString(R.string.reservation_table_name_color) )) ))) {
                    // A stamp is saved for a new reservation, where the originals are null, or
                    // when the name or color differs from the loaded one; keeping the name and
                    // changing the color from -1 to another value saves one.
                    AlarmScheduler alarm = new AlarmScheduler() ;
                    alarm.saveStamp(context, System.currentTimeMillis(), 2 ) ;
                }

                // Closed here because finish does not run onDestroy at once; RESULT_OK tells the
                // caller the data changed.
                db.close() ;
                Intent intentO = new Intent();
                setResult(RESULT_OK, intentO ) ;
                finish() ;
            }
        } else {
            // Deletes the stored reservation and finishes with RESULT_OK; with reservationId -1
            // nothing happens.
            if (v.getId() == R.id.reservation_edit_delete_b) {
                if( reservationId != -1 ) {
                    AppointmentDataAccess.delete(reservationId, context, db);
                    db.close() ;
                    Intent intentO = new Intent();
                    setResult( RESULT_OK, intentO ) ;
                    finish() ;
                }
            } else if (v.getId() == R.id.reservation_edit_close_b ) {
                // Leaves without saving and reports RESULT_CANCELED.
                db.close() ;
                Intent intentO = new Intent();
                setResult( RESULT_CANCELED, intentO ) ;
                finish() ;
			}
        }
    }

    /**
     * Rebuilds the table from the items stored for reservationId. The table is cleared only when
     * at least one item exists; with none, the current rows stay and only the notice is hidden, so
     * callers that need an empty table remove the views themselves, as onTypeDone does. Each
     * rebuild discards unsaved row edits.
     */
    private void reloadRows(){

        TableRow trow ;
        ArrayList<ContentRecord> arrayList = ItemStore.getAllItems(reservationId, context, db);
        if (arrayList != null && arrayList.size() != 0) {
            ((TableLayout) context.findViewById(R.id.reservation_edit_content_tlay)).removeAllViews();
            int i;
            for (i = 0; i < arrayList.size(); i++) {
                // The value returned by getTimestamp serves as the item's row id and is stored in
                // the row's ValueEdits, TypeButton and RowIcon.
                TextView nameBox = new ValueEdit( context, arrayList.get(i).getTimestamp(), kindText );
                nameBox.setSingleLine();
                nameBox.setMinEms(7);
                nameBox.setGravity(Gravity.CENTER);
                nameBox.setText( arrayList.get(i).getValues().getAsString(context.getString(R.string.payment_table_name_text) ) );
                Double double_value;
                TextView valueBox = new ValueEdit( context, arrayList.get(i).getTimestamp(), kindNumber );
                valueBox.setSingleLine();
                valueBox.setMinEms(3);
                valueBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                valueBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT );
                double_value = arrayList.get(i).getValues().getAsDouble(context.getString(R.string.payment_table_name_value));
                // A fractional value gets two decimals and a whole one none: 30.5 shows "30.50",
                // 30.0 shows "30". String.format uses the default locale, which may write a comma;
                // save turns commas into dots before parsing.
                valueBox.setText(String.format( double_value % 1 > 0 ? "%.2f" : "%.0f", double_value));

                TextView curBox = new TextView( context );
                ThemeUtils.setTextViewAppearance(context, curBox, R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small);
                curBox.setText(prefixText);
                curBox.setTextColor(ThemeUtils.getThemeColor( context, R.attr.colorPrimaryDark));
                curBox.setPadding(context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ), 1, context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ), 1);
                curBox.setGravity(Gravity.CENTER);

                // The stored type column is read as an Integer and unboxed into the button's type
                // code.
                TypeButton button = new TypeButton( context, arrayList.get(i).getTimestamp(), (int)arrayList.get(i).getValues().getAsInteger( getString(R.string.payment_table_name_type ) )) ;
                button.setPadding( context.getResources().getDimensionPixelSize( R.dimen.row_no_margin_r ), 0, context.getResources().getDimensionPixelSize(R.dimen.row_no_margin_r ), 0 );
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Menu
                        ListMenuPopup.showListMenuPopup(context, view, context.getString(R.string.popup_type_prompt), ListMenuPopup.KIND_12, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                onTypeSelected(view, message);
                                return false;
                            }
                        });
                    }
                });

                // Tapping the icon records the row id in selectedRowId and asks for confirmation;
                // removal happens in onRowDeleteAction.
                final RowIcon deleteButton = new RowIcon( context, arrayList.get(i).getTimestamp());
                deleteButton.setClickable( true );
                deleteButton.setPadding( context.getResources().getDimensionPixelSize( R.dimen.row_no_margin_r ), context.getResources().getDimensionPixelSize( R.dimen.row_margin_r ), context.getResources().getDimensionPixelSize( R.dimen.row_no_margin_r ), context.getResources().getDimensionPixelSize( R.dimen.row_margin_r )) ;
                deleteButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedRowId = deleteButton.getRowId() ;
                        ConfirmDialog.showConfirmDialog(v, "?","", onRowDeleteAction, false );
                    }
                });

                trow = new TableRow( context ) ;
                trow.addView( nameBox, cellParams );
                trow.addView( valueBox, cellParams );
                trow.addView( curBox, cellParams);
                trow.addView( button, buttonParams );
                trow.addView( deleteButton, buttonParams ) ;

                // ker dodajam zaporedoma stavke, potem vnašam na dno table layout vse stavke
                ((TableLayout) context.findViewById(R.id.reservation_edit_content_tlay))
                        .addView( trow, cellParams);

            }
            // Run once more after all rows are attached, since each TypeButton checked the table
            // before its own row was added.
            updateEmptyState();
            return;
        }

        findViewById( R.id.reservation_edit_content_notice_tv ).setVisibility(View.GONE);
    }

	/**
	 * Button that holds an item's row id and type code and labels itself after the code. The
	 * constructor turns clicking off, but the rows attach a listener, which turns it back on and
	 * opens the type menu.
	 */
	class TypeButton extends Button {
		private long rowId ;
		private int type ;

		public TypeButton( Context context, long id, int type ) {
			super(context);
			this.rowId = id ;
            this.type = type ;
			this.setClickable(false);
			ThemeUtils.setButtonTextAppearance(ResourceEditAct_dds.this.context, this, R.style.Base_TextAppearance_AppCompat_SearchResult_Title);
            this.setTextColor( ThemeUtils.getThemeColor(ResourceEditAct_dds.this.context, R.attr.themeSpinnerItemTextColor ));
            this.setBackgroundResource( ThemeUtils.getThemeResourceId(context, R.attr.themeSelectableItemBackgroundBorderless_CS));

            updateLabel() ;
		}

        /**
         * Known codes set their label; any other code keeps the current text. Refreshing the
         * notice here keeps it in step with every type change.
         */
        private void updateLabel(){
            switch( type ){
                case -9998:
                    setText( getString( R.string.set_product ) );
                    break ;
                case -9997:
                    setText( getString( R.string.set_payment ) );
                    break ;
                case -9996:
                    setText( getString( R.string.set_service ) );
                    break ;
                case -9995:
                    setText( getString( R.string.set_appointment) );
                    break ;
            }
            updateEmptyState();
        }

        public int getType(){
            return type ;
        }
        /**
         * Changes only the in-memory code and label; save reads it back through getType.
         */
        public void setType( int t ){
            type = t ;
            updateLabel();
        }
	}


    /**
     * EditText that remembers the item row id (-1 for rows not yet stored) and whether it holds
     * the text or the number of the item.
     */
    class ValueEdit extends EditText {
        private long rowId ;
        private int kind ;
        public ValueEdit( Context context, long id, int kind ) {
            super( context );
            this.rowId = id ;
            this.kind = kind ;
            setTextAppearance(R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small);
            setTextColor( ThemeUtils.getThemeColor(context, R.attr.themeTextColorPrimaryInverse ));
            setBackgroundResource(ThemeUtils.getThemeResourceId( context, R.attr.themeBackgroundResourceActivity) ) ;
        }

        public long getRowId(){
            return rowId ;
        }
        public long getKind(){
            return kind ;
        }
    }

    /**
     * Delete icon of a stored row, remembering its row id for onRowDeleteAction.
     */
    class RowIcon extends ImageView {
        private long rowId ;
        public RowIcon( Context context, long id ){
            super(context) ;
            this.rowId = id ;
            if( ThemeUtils.getThemeMode(ResourceEditAct_dds.this.context) < 5 )
                setImageResource( R.drawable.minus );
            else
                setImageResource( R.drawable.minus_dark );
            setBackgroundResource( ThemeUtils.getThemeResourceId(context, R.attr.themeSelectableItemBackgroundBorderless_CS));
        }
        public long getRowId(){
            return rowId ;
        }
    }

    /**
     * Result of the templates icon popup: msg.obj carries the chosen template's id as a Long. A
     * null obj or id -1 changes nothing; otherwise only the template's description is copied into
     * the description field.
     */
    Handler.Callback onPickerDone = new Handler.Callback(){
        public boolean handleMessage( Message msg ){
            if( msg.obj == null )
                return false ;
            long templateId = (long)msg.obj ;
            if( templateId == -1L )
                return false ;
            ContentValues values = AppointmentDataAccess.getById(templateId, context, db ) ;
            ((EditText)findViewById( R.id.reservation_edit_description_ev )).setText(""+values.getAsString( getString(R.string.reservation_table_name_description) )) ;
            return true ;
        }
    };

    /**
     * Result of the template list opened from the more menu: the template's items replace this
     * reservation's items in the database position by position, and its price is copied into the
     * price field.
     */
    Handler.Callback onTypeDone = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj == null)
                return false;
            long templateId = (long) msg.obj;
            if (templateId == -1L)
                return false;

            // Podrobnosti pobran iz tabele stavk in jih pobrišem ter po potrebi vstavim
            ArrayList<ContentRecord> arrayListS = ItemStore.getAllItems(reservationId, context, db);
            if( arrayListS == null)
                arrayListS = new ArrayList<ContentRecord>();

            ArrayList<ContentRecord> arrayListF = ItemStore.getAllItems(templateId, context, db);
            // A template without items deletes every item of the reservation; the table is emptied
            // here because reloadRows leaves the rows in place when nothing is stored.
            if( arrayListF == null || arrayListF.size() == 0 ) {
                // brišem vse
                ItemStore.deleteByKey( reservationId, context, db);
                ((TableLayout)context.findViewById(R.id.reservation_edit_content_tlay)).removeAllViews();
                reloadRows();
                updateEmptyState();
                return true ;
            }

            // Prilagojujem ali dodajam / brišem...
            int i=0 ;
            // Updates the first items in place. With 4 current and 2 template items it updates 0
            // and 1 and breaks at i=1; with 2 current and 3 template items it updates 0 and 1 and
            // leaves i=2 for the insert loop; with none current it skips straight to inserting.
            for( i = 0; i < arrayListS.size(); i++) {
                // Stavko, ki sem jo našel v storitvi, vstavim v rezervacijo
                ContentValues values = arrayListF.get(i).getValues() ;
                // reservation
                values.put(getString(R.string.payment_table_name_reservation), reservationId);
                // Vstavim
                ItemStore.update2(arrayListS.get(i).getTimestamp(), values, context, db);
                if( i >= arrayListF.size() - 1 )
                    break ;
            }
            if( arrayListS.size() < arrayListF.size() ) {
                // Dodati moram
                for( ; i < arrayListF.size(); i++ ) {
                    // Stavko, ki sem jo našel v storitvi, vstavim v rezervacijo
                    ContentValues values = arrayListF.get(i).getValues() ;
                    // reservation
                    values.put(getString(R.string.payment_table_name_reservation), reservationId);
                    // Vstavim
                    ItemStore.insert(values, context, db);
                }
            } else
            if( arrayListS.size() > arrayListF.size() ){
                // i still points at the last updated item, so deletion starts one past it; in the
                // 4 and 2 case items 2 and 3 are deleted.
                for( i=i+1; i < arrayListS.size(); i++ )
                    ItemStore.deleteById( arrayListS.get(i).getTimestamp(), context, db);
            }

            // Še popravljanje vsaj naziva in cene v tabeli
            ContentValues values = AppointmentDataAccess.getById( templateId, context, db ) ;
            ((EditText)findViewById( R.id.reservation_edit_price_ev )).setText(""+values.getAsInteger( getString(R.string.reservation_table_name_price) )) ;

            // The database now holds the result, so the table is rebuilt from it.
            reloadRows();
            updateEmptyState();
            return true ;
        }
    };

	/**
	 * More menu: templates_add appends an empty row, templates_show opens the template list whose
	 * choice is handled by onTypeDone.
	 */
	Handler.Callback onMenuAction = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg ) {
			if( msg.arg1 == R.id.reservation_edit_templates_add )
				addRow() ;
			else if( msg.arg1 == R.id.reservation_edit_templates_show )
                ServiceListPopup.showServicePopup( context, findViewById(R.id.reservation_edit_more_iv), db, onTypeDone);
            return true ;
		}

	};

	/**
	 * Color menu: change opens the color picker, take copies the colors of a chosen template,
	 * remove resets both colors to -1, and switch toggles the text color.
	 */
	Handler.Callback onColorMenu = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if( msg.arg1 == R.id.reservation_edit_color_menu_change ) {
				Intent intent = new Intent(context, ColorPickerActCL.class );
                // The picker receives the current theme mode in the "thx" extra; its result
                // arrives in onActivityResult.
                intent.putExtra("thx", ThemeUtils.getThemeMode(context)) ;
				startActivityForResult( intent, colorRequestCode ) ;
			} else if( msg.arg1 == R.id.reservation_edit_color_menu_take ){
                ServiceListPopup.showServicePopup( context, findViewById(R.id.reservation_edit_color_iv), db, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.obj == null)
                                return false;
                            long templateId = (long) msg.obj;
                            if (templateId == -1L )
                                return false;
                            // db is checked before use since it is assigned only later in
                            // onCreate.
                            if (db == null)
                                return false;
                            ContentValues values = AppointmentDataAccess.getById(templateId, context, db);
                            if (values == null || values.size() == 0)
                                return false;

                            colorValue = values.getAsInteger(getString(R.string.reservation_table_name_color));
                            textColorValue = values.getAsInteger(getString(R.string.reservation_table_name_textcolor));

                            // As on load, a template without a color also resets the text color to
                            // -1.
                            if (colorValue == -1) {
                                findViewById(R.id.reservation_edit_color_iv).setBackgroundResource(R.drawable.rounded_edit_text);
                                textColorValue = -1;
                            } else
                                findViewById(R.id.reservation_edit_color_iv).setBackgroundColor(colorValue);

                            ((TextView)findViewById(R.id.reservation_edit_color_iv)).setTextColor(textColorValue);
                            return false;
                        }
                    }
                );
            } else if( msg.arg1 == R.id.reservation_edit_color_menu_remove ) {
                colorValue = -1 ;
                textColorValue = -1 ;
                findViewById(R.id.reservation_edit_color_iv).setBackgroundResource(R.drawable.rounded_edit_text) ;
                ((TextView)findViewById(R.id.reservation_edit_color_iv)).setTextColor(textColorValue);
            } else if( msg.arg1 == R.id.reservation_edit_color_menu_switch ){
				// Prilagajanje barve pisave
				if( textColorValue == -1 )
					textColorValue = Color.BLACK ;
				else
					textColorValue = -1 ;
                final TextView text = ((TextView)findViewById(R.id.reservation_edit_color_iv));
				text.setTextColor( textColorValue );
			}
			return true ;
		}
	};

	/**
	 * Takes the color picked in ColorPickerActCL from the "cb" extra; without data or that extra
	 * the color stays as it was, and the text color is left unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == colorRequestCode && data != null ) {
            if( data.hasExtra("cb")) {
                colorValue = data.getIntExtra("cb", -1);
                findViewById(R.id.reservation_edit_color_iv).setBackgroundColor(colorValue);
            }
		}
	}

    /**
     * Confirm dialog of the delete button: button_1 deletes the stored reservation, reschedules
     * all alarms and finishes with RESULT_OK; db is closed later in onDestroy.
     */
    Handler.Callback onDeleteAction = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == R.id.button_1) {
                if (reservationId != -1L) {
                    // Remove from database
                    AppointmentDataAccess.delete(reservationId, context, db);
                    new reminder.alarm.AlarmScheduler().rescheduleAll(getApplicationContext(), db);
                    setResult(RESULT_OK);
                    finish() ;
                }
            }
            return false ;
        }
    };

    /**
     * Confirm dialog of a row's delete icon: button_1 deletes the stored item at once, without
     * waiting for save, then removes the first table row whose ValueEdit carries the same id.
     */
    Handler.Callback onRowDeleteAction = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if( msg.arg1 == R.id.button_1) {
                if( selectedRowId != -1L ) {
                    ItemStore.deleteById(selectedRowId, context, db);
                }
                // Spet izbiram vrstico ...
                for (int i = 0; i < ((TableLayout) context.findViewById(R.id.reservation_edit_content_tlay)).getChildCount(); i++) {
                    if (((TableLayout) context.findViewById(R.id.reservation_edit_content_tlay)).getChildAt(i) instanceof TableRow) {
                        TableRow trow = (TableRow) (((TableLayout) context.findViewById(R.id.reservation_edit_content_tlay)).getChildAt(i));
                        for (int j = 0; j < trow.getChildCount(); j++) {
                            if (trow.getChildAt(j) instanceof ValueEdit && selectedRowId == ((ValueEdit)trow.getChildAt(j)).getRowId() ) {
                                ((TableLayout) context.findViewById(R.id.reservation_edit_content_tlay)).removeViewAt(i);
                                // Returns after the first removal because removing a row shifts
                                // the indexes of the rows after it.
                                return false;
                            }
                        }
                    }
                }
            }
            return false ;
        }
    };
} // end of Class
