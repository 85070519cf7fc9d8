/*
 * Shows the text passed in the "tx" extra and highlights, ignoring case, each place where the
 * typed query occurs. Every edit of the query and every onStart runs highlightMatches, which
 * colors the matches, records which display lines hold one and jumps to the first of them. The
 * previous and next buttons then step through those lines with navigateMatch, scrolling the view
 * to each. matchLines and matchIndex are the state the two methods share.
 */
package gmin.app.reservations.dds.free;

import app.data.ThemeUtils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;

public class SearchTextAct extends ComponentActivity {

	/**
	 * Character offsets of every match, cleared and refilled on each highlight pass.
	 */
	ArrayList matchOffsets = new ArrayList();
	/**
	 * Indexes of display lines that contain a match, in order; navigateMatch scrolls through
	 * these.
	 */
	ArrayList matchLines = new ArrayList();

	ComponentActivity activity  = this;

	private String searchText;
	private boolean matchesFound;
	private int matchTotal;
	private int matchIndex;

	/**
	 * Queries under two characters after trimming just restore the plain text. Otherwise the
	 * search restarts one character past each hit, so overlapping matches all count: "aa" in "aaa"
	 * is found at 0 and at 1.
	 */
	private void highlightMatches () {

	  Spannable text = new SpannableString (searchText);

	  String _match = ((EditText)findViewById (R.id.EditText_CommandText)).getText().toString().trim();

	  int red =
	  ThemeUtils.getThemeColor (activity, R.attr.check_background_color);

	  if (_match.trim().length()<2) {
	     ((TextView)findViewById (R.id.TextView_CommandCycle)).setText (searchText);
		 return;
	  }

	  matchOffsets.clear();

	  int matchCount = 0;
	  int textPos = 0;

	  while (textPos < searchText.length()) {

	  	  int matchPos = searchText.toLowerCase().indexOf (_match.toLowerCase(), textPos);

	  	  if (matchPos>=0) {
	  		matchOffsets.add (matchCount, new Integer (matchPos));
	  		matchCount++;

	  	    text.setSpan (new ForegroundColorSpan (red), matchPos, matchPos+_match.length(),
	  		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	  	    textPos = matchPos + 1;
	  	  }
	      else        textPos = searchText.length();

	  }

	  ((TextView)findViewById (R.id.TextView_CommandCycle)).setText (text);

	  Layout layout = ((TextView)findViewById (R.id.TextView_CommandCycle)).getLayout();

	  String data = ((TextView)findViewById (R.id.TextView_CommandCycle)).getText().toString();

	  textPos = 0;
	  int vscroll;

	  matchCount = 0;
	  matchLines.clear();

	  // The second pass checks each display line's span, from the previous line's end to its own,
	  // for the query; a match that wraps across two lines lies in neither span and is not
	  // counted.
	  for (int i=0; i< ((TextView)findViewById (R.id.TextView_CommandCycle)).getLineCount();
		        i++) {

		  if ( (vscroll = layout.getLineEnd(i)) >= 0) {

		  if ( ( ( (textPos = 
				  data.substring (textPos, vscroll).toLowerCase().indexOf (_match.toLowerCase(), 0)))>=0) )
		  {
		     matchLines.add (matchCount, i);
		     matchCount++;
		  }

			  textPos = vscroll; 
		  }
	  }

	  matchIndex = -1;
	  // The count shown is the number of matching lines, so two matches on one line count once.
	  if (matchOffsets != null)
	      ((TextView)findViewById (R.id.TextView_RecordFound)).setText ( matchLines.size()+"" );

	  // matchIndex was reset to -1, so this call lands on the first matching line.
	  navigateMatch (R.id.ImageView_CommandNext);
	}

	/**
	 * From -1 the first call goes to index 0 whatever the button; after that Previous and Next
	 * step by one and stop at the ends without wrapping. The scroll view is then scrolled to the
	 * top of the chosen line.
	 */
	private void navigateMatch (int navigation) {

		  if (matchLines==null || matchLines.size()==0) return;

		  if (matchIndex == -1) {
			  matchIndex = 0;///from start
		  }

	      else if (navigation == R.id.ImageView_CommandPrevious) {
	    	if (matchIndex > 0) matchIndex--;
	      }

	      else if (navigation == R.id.ImageView_CommandNext) {
	    	  if (matchIndex < matchLines.size()-1) matchIndex++;
	      }

		  if (matchIndex != -1) {

			  int scrollTo =
			  ((TextView)findViewById (R.id.TextView_CommandCycle)).
					  getLayout().getLineTop ( (Integer)matchLines.get (matchIndex));

			  ((ScrollView)findViewById (R.id.scroll_view)).scrollTo (0, scrollTo);
		  }

	}

	@Override
	public void onConfigurationChanged (Configuration config) {
	        super.onConfigurationChanged (config);

        ThemeUtils.applyEdgeToEdge (activity, R.id.RelativeLayout_TopCommandBar);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate (savedInstanceState);

		ThemeUtils.applyThemeWithDefault (activity);

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.ac_scroll_text);

		 ThemeUtils.applyEdgeToEdge (this, R.id.RelativeLayout_TopCommandBar);

		matchesFound = false;
		matchTotal = 0;
		matchIndex  = -1;

		((TextView)findViewById (R.id.ButtonTitleText)).setText (activity.getString (R.string.find));

	    searchText = getIntent().getStringExtra("tx");

		((TextView)findViewById (R.id.TextView_CommandCycle)).setText (searchText);

		((TextView)findViewById (R.id.TextView_RecordFound)).setText ("0");

		((EditText)findViewById (R.id.EditText_CommandText)).addTextChangedListener (new TextWatcher () {

			  public void onTextChanged (CharSequence s, int start, int before, 
			  int count) { }

			  public void beforeTextChanged (CharSequence s, int start, 
			     int count, int after) { }

			  public void afterTextChanged (Editable s) {
				  highlightMatches ();
			  }
		  });

		((ImageView)findViewById (R.id.ImageView_CommandPrevious)).setOnClickListener (new View.OnClickListener() {
	       public void onClick (View view) {
		       navigateMatch (view.getId());
	       }
	     });

		((ImageView)findViewById (R.id.ImageView_CommandNext)).setOnClickListener (new View.OnClickListener() {
	       public void onClick (View view) {
		       navigateMatch (view.getId());
	       }
	     });

		((ImageButton)findViewById (R.id.TitleButtonBack)).setOnClickListener (new View.OnClickListener () {
	       public void onClick (View view) {
	    		   finish();
	       }
	     });
	}

    protected void onDestroy() {

	  super.onDestroy();

    }

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {

		super.onStart();
		
		// Highlighting runs on every start, so the match state follows whatever query is in the
		// box.
		highlightMatches ();
	}
}
