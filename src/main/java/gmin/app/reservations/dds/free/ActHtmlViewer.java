/*
 * Shows an HTML file whose path arrives in the "fp" intent extra, and lets the user share or print
 * it. onCreate turns a file: URI into a plain path in the intent, raises the static viewerActive
 * flag and wires the close, share and print buttons. onStart loads the file into the layout's
 * WebView after 250 ms. Printing loads the same file into a separate off-screen WebView and hands
 * it to PrintManager once that page finishes loading. viewerActive is lowered when the displayed
 * page finishes loading or when the activity is destroyed.
 */
package gmin.app.reservations.dds.free;

import app.data.ThemeUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class ActHtmlViewer extends ComponentActivity{

	/**
	 * Static, so shared by all instances. markActive sets it, and the viewer's onPageFinished and
	 * onDestroy clear it.
	 */
	private static boolean viewerActive;


	// send document to print service
	private void printPage(WebView webView, String documentName) {
		ArrayList<Object> printJobs = new ArrayList<>();

		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		// The job is named after the export directory and the file name.
		String jobName = getString(R.string.export_directory) + "/" + documentName;
		// The adapter takes whatever the WebView currently shows, so this is called only from
		// onPageFinished.
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Opens the system print flow with default attributes.
		PrintJob job = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
		printJobs.add(job);
	}


	// raise page displaying flag
	public static synchronized void markActive(){
		// Static and synchronized, so it can be called without an instance.
		viewerActive = true;
	};



	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
	}
	
	
	// Apply edge-to-edge when configuration changes (device rotation, keyboard appear, etc)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		ThemeUtils.applyEdgeToEdge(this, R.id.actColorsRootLayout);
	}	

	
	// on create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Apply theme
		ThemeUtils.applyThemeWithDefault(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_html_viewer);
		ThemeUtils.applyEdgeToEdge(this, R.id.actColorsRootLayout);

		// Without "fp", no buttons are wired, and the delayed load in onStart also returns early.
		if(getIntent().hasExtra("fp") == false){
			return;
		}
		
		// The exporters send the report as a file URI string; the rest of the viewer reads a path.
		if (getIntent().getStringExtra("fp").startsWith("file:"))
			getIntent().putExtra("fp", Uri.parse(getIntent().getStringExtra("fp")).getPath());

		// raise page displaying flag
		markActive();
		
		
		// register listeners
		findViewById(R.id.butActHtmlViewerClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		
		findViewById(R.id.butActHtmlViewerShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Reads "fp" after the conversion above, so it is a plain file path.
				File targetFile = new File(getIntent().getStringExtra("fp"));

				// FileProvider builds a content URI under the authority package name +
				// ".provider", which must match a provider declared for the app.
				intent.setDataAndType(FileProvider.getUriForFile(
						getApplicationContext(),
						getApplicationContext().getPackageName() + ".provider",
						targetFile
				), "text/html");

				// The same URI goes in EXTRA_STREAM, and FLAG_GRANT_READ_URI_PERMISSION lets the
				// receiving app read it.
				intent.putExtra(Intent.EXTRA_STREAM, intent.getData());
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(Intent.createChooser(intent, getResources().getText(R.string.pref_DEF_WEB_CALENDAR_SHARE_TITLE)));
			}
		});		


		findViewById(R.id.butActHtmlViewerPrint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final File htmlFile = new File(getIntent().getStringExtra("fp"));

				if (!htmlFile.exists() || !htmlFile.canRead()) {
					// If the file is not accessible, finish the activity
					finish();
				}

				// A WebView outside the layout, used only to render the page for printing.
				final WebView webView = new WebView(getApplicationContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSaveFormData(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);

				// Printing starts from onPageFinished so the adapter gets the loaded content.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// WebView content is loaded, proceed to print
						printPage(view, htmlFile.getName());
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false lets the WebView load any navigation itself.
						return false;
					}
				});

				webView.loadUrl("file:///" + htmlFile.getPath());
			}
		});
		
	}	
		
	
	// on destroy
	@Override
	protected void onDestroy() {
		
		// lower page display flag
		viewerActive = false;		
		super.onDestroy();
	}

	
	// on pause
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	// on resume
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	// on start
	@Override
	protected void onStart() {
		super.onStart();
		
		// load page after a short delay
		(new Handler()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// check for input html file
				if(getIntent().hasExtra("fp") == false){
					return;
				}
				File htmlFile = new File(getIntent().getStringExtra("fp"));

				// check file accessibility
				if(htmlFile.exists() == false || htmlFile.canRead() == false){
					finish();
				}

				// initialize view
				((TextView) findViewById(R.id.txViewActHtmlViewerFileName)).setText(htmlFile.getAbsolutePath());

				// configure web view
				WebView webView = findViewById(R.id.webViewActHtmlViewer);
				// Pinch zoom is enabled without on-screen zoom buttons; the wide viewport and
				// overview mode fit the page width to the screen.
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDisplayZoomControls(false);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSaveFormData(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);

				WebViewClient webViewClient = new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						// Lowers the flag once the displayed page has loaded.
						viewerActive = false;
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}
				};
				webView.setWebViewClient(webViewClient);

				// load data
				try {
					webView.loadUrl("file:///" + htmlFile.getPath());						
				} catch (Exception e1) {}

			}
		}, 250);		
	}
}
