/*
 * Shows a page whose address comes from the fragment arguments under webViewUrl, keeping a
 * progress dialog up until the first page finishes. onCreateView stores the address in this
 * class's own static field, shows the dialog and starts myAsyncTask, whose onPostExecute clears
 * the view's cache and history, enables file access and JavaScript, and loads the page on the UI
 * thread. myWebClient keeps same-host links inside the view, opens others in an outside viewer and
 * dismisses the dialog once. Page scripts can call interface.callFromJS to open a fixed site when
 * a connection is present.
 */
package ref.com.raceequalityfirst.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ref.com.raceequalityfirst.R;
import ref.com.raceequalityfirst.utils.DataManager;
import ref.com.raceequalityfirst.utils.MyCustomProgressDialog;

public class webViewLocalFragment extends Fragment {

	/**
	 * Static and separate from webViewFragment's field of the same name; all instances here share
	 * it, and it keeps its value when the arguments are missing.
	 */
	static String webViewUrl;

	
	WebView web;
	Context context;
	/**
	 * Set to null once the first page finishes, so later pages and onDestroyView skip it.
	 */
	ProgressDialog progressDialog;
	String checknet="";
	
	public webViewLocalFragment() {
    // Empty constructor required for fragment subclasses
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.webview_layout, container, false);
	context = getActivity();
	
	web=(WebView)rootView.findViewById(R.id.webView1);

	try
	{
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// A bundle without the key gives an empty string as the address.
			webViewUrl = bundle.getString("webViewUrl", "");
		}

		// Shown until myWebClient.onPageFinished dismisses it.
		progressDialog = MyCustomProgressDialog.ctor(context);
	   	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		progressDialog.show();

		// The background step does nothing; this defers setup to onPostExecute on the UI thread.
		new myAsyncTask().execute("");
	  	
	}
	catch(Exception ex)
	   	{
			// An error here only shows a toast, and no page is loaded.
			Toast.makeText(context, "Error code:"+ex,Toast.LENGTH_SHORT).show();
	   	}
			
	return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A page still loading when the screen goes takes its spinner with it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


	
	/**
	 * Sets up the web view and loads the url using async Task
	 */
	class myAsyncTask extends AsyncTask <String, Void, String>
	{
	

	    @Override
	    protected void onPostExecute(String result)
		{

	    	// Clears cached files and the back list first so the page starts fresh.
	    	web.clearCache(true);
			web.clearHistory();
	    	WebSettings webSettings = web.getSettings();
		    webSettings.setDomStorageEnabled(true);
		    web.setWebViewClient(new myWebClient());
		    web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setAppCacheMaxSize(1);
		    web.getSettings().setBuiltInZoomControls(true); // show  zoom controls and allow scaling by pinch gestures
		    // File access lets the view open file URLs, such as pages stored on the device.
		    web.getSettings().setAllowFileAccess(true); // allow file access

			// Page scripts reach callFromJS as interface.callFromJS().
			web.addJavascriptInterface(new JavaScriptInterface(), "interface");
		    web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// With no cache the page is fetched every time, and onPageFinished also clears the
			// cache after each load.
			web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			web.loadUrl(webViewUrl);
					
		    super.onPostExecute(result);
		}
		
		
		
	    @Override
	    protected String doInBackground(String... params) {
			return "Done";
	    }

	  }
	
	public class myWebClient extends WebViewClient
    {
						@Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);
                                        
                        }

                        
						@Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
								
                                        if (isSameSite(url)) {
                                            view.loadUrl(url);
                                        } else {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            } catch (Exception ex) {
                                                System.out.println("shouldOverrideUrlLoading exception   " + ex);
                                            }
                                        }
                                        // Returns true for every link so the WebView never loads
                                        // one on its own; both branches have already handled it.
                                        return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);

                                        try
                                        {
                                            view.clearCache(true);
                                            
                                            
                                            System.out.println("7 onPageFinished");
                                            // Only the first finished page dismisses the spinner;
                                            // setting the field to null stops later pages and
                                            // onDestroyView from touching it.
                                            if(progressDialog != null && progressDialog.isShowing()){
                                                                        System.out.println("8 if onPageFinished");
                                                                        progressDialog.dismiss();
                                                                        progressDialog=null;
                                            }
                                        }
                                        catch(Exception ex)
                                        {
                                                        System.out.println("9 onPageFinished exceptionLL   "+ex);
                                        }
                        
                        }
    }

	/**
	 * Compares the target's host with the start address's host without regard to case, and a null
	 * on either side gives false. When the start address has no host, the target must lack one too
	 * and share its scheme.
	 */
	private static boolean isSameSite(String url) {
		if (webViewUrl == null || url == null) {
			return false;
		}
		Uri base = Uri.parse(webViewUrl);
		Uri target = Uri.parse(url);
		String baseHost = base.getHost();
		if (baseHost == null) {
			return target.getHost() == null && base.getScheme() != null
					&& base.getScheme().equalsIgnoreCase(target.getScheme());
		}
		return baseHost.equalsIgnoreCase(target.getHost());
	}

        /**
         * Only callFromJS is exposed, and it needs a connection to open the fixed site outside the
         * app.
         */
        private class JavaScriptInterface {
			@JavascriptInterface
        	public void callFromJS() {
				
				if(DataManager.isConnectingToInternet(context)) {
					
					String url = "http://charity-site.example";
					
					Uri uri = Uri.parse(url);
					
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					
					startActivity(intent);
					
				}
				else {
					// The page's script calls in on the web view's bridge thread; the toast is
					// shown on the UI thread.
					web.post(new Runnable() {
						public void run() {
							Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
						}
					});
                }
				
			
        	}

		}

	
	
}
