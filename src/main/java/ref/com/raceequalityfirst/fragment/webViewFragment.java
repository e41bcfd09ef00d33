/*
 * Shows a web page whose address arrives in the fragment arguments under webViewUrl, with a
 * progress dialog up until the first page finishes loading. onCreateView stores the address in a
 * static field, shows the dialog and starts myAsyncTask, whose onPostExecute configures the
 * WebView on the UI thread and loads the page. myWebClient keeps links to the same host inside the
 * view, sends others to an outside viewer and dismisses the dialog. Page scripts reach the app
 * through the AndroidFunction bridge, which can open a fixed site or build an HTML contact message
 * and hand it to emailContactUsTask for sending in the background. The progressDialog field is
 * shared by the page load, the email task and onDestroyView.
 */
package ref.com.raceequalityfirst.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import ref.com.raceequalityfirst.MainActivity;
import ref.com.raceequalityfirst.R;
import ref.com.raceequalityfirst.utils.APIManager;
import ref.com.raceequalityfirst.utils.DataManager;
import ref.com.raceequalityfirst.utils.MyCustomProgressDialog;

public class webViewFragment extends Fragment {
	/**
	 * Static, so every instance of this class shares it and it survives between views; when the
	 * arguments are missing, the previous address stays. isSameSite and isOnline read it.
	 */
	static String webViewUrl;

	
	WebView web;
	Context context;
	/**
	 * Points at the page-load spinner or, once emailContactUsTask starts, at that task's spinner;
	 * the load paths set it to null after dismissing.
	 */
	ProgressDialog progressDialog;
	
	public webViewFragment() {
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
			// A bundle without the key yields an empty string, which is then passed to loadUrl as
			// the address.
			webViewUrl = bundle.getString("webViewUrl", "");
		}

		// Shown before the page starts; myWebClient.onPageFinished dismisses it.
		progressDialog = MyCustomProgressDialog.ctor(context);
	   	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	   	progressDialog.show();
		
		// The background step does nothing, so this only defers WebView setup to onPostExecute on
		// the UI thread, after the view has been returned.
		new myAsyncTask().execute("");
	  	
	}
	catch(Exception ex)
	   	{
			// On any setup error the user sees the exception text and is sent to MainActivity.
			Toast.makeText(context, "Error code:"+ex,Toast.LENGTH_SHORT).show();
			redirect();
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
	    	try
			{
				// DOM storage and JavaScript are enabled for the page and for the AndroidFunction
				// bridge below; the cache mode makes each load fetch from the network.
				web.getSettings().setDomStorageEnabled(true);
	    		web.setWebViewClient(new myWebClient());
	    		web.getSettings().setJavaScriptEnabled(true);
	    		web.getSettings().setBuiltInZoomControls(true);
				web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				// setAllowUniversalAccessFromFileURLs exists only from Jelly Bean on, so the guard
				// keeps older releases from calling it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					web.getSettings().setAllowUniversalAccessFromFileURLs(true);
				}
				web.requestFocus(View.FOCUS_DOWN);
				// Page scripts call the JavaScriptInterface methods as AndroidFunction.name(...);
				// on newer releases only methods marked @JavascriptInterface are reachable.
				web.addJavascriptInterface(new JavaScriptInterface(), "AndroidFunction");
				web.loadUrl(webViewUrl);
			}
			catch(Exception ex)
			{
				// Setting the field to null makes onPageFinished and onDestroyView skip the
				// spinner.
				progressDialog.dismiss();
				progressDialog = null;
				DataManager.alertDailog(context, "Unable to open link.");
			}
			
		    super.onPostExecute(result);
		}
		
		
		
	    @Override
	    protected String doInBackground(String... params) {
			// Nothing runs off the UI thread, and the result is ignored.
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
										// Opens with whatever app handles the scheme; if none
										// does, the exception is printed and the tap does nothing.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									} catch (Exception ex) {
										System.out.println("shouldOverrideUrlLoading exception   " + ex);
									}
								}
								// Returning true for every link stops the WebView's own handling,
								// since each branch above has already dealt with the link.
								return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);

                                        try
                                        {
                                            // Clears the memory and disk cache after each page, in
                                            // line with the no-cache setting.
                                            view.clearCache(true);
                                            
                                            
                                            System.out.println("7 onPageFinished");
                                            // Only the first finished page finds the spinner; the
                                            // field is then set to null, so redirects and later
                                            // pages skip it.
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
	 * Compares hosts without regard to case, and a null on either side gives false. When the start
	 * address has no host, the target counts only if it has no host either and the same scheme,
	 * also compared without case.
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
	 * Returns true only when a network is connected or connecting and an HTTP request to
	 * webViewUrl answers 200, waiting at most 4000 ms to connect. No active network gives false
	 * without making a request.
	 */
	public static boolean isOnline(Context con){


		try{
			ConnectivityManager cm = (ConnectivityManager)
			                con.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			           
			            URL url = new URL(webViewUrl);
			            HttpURLConnection urlc = (HttpURLConnection)
			                            url.openConnection();
			            urlc.setConnectTimeout(4000);
			            urlc.connect();
			            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
			                            return true;
			                } else {
			                            return false;
			                }
			} 
			
		}
		catch(IOException e){
			// An IOException, such as a timeout or an unreachable host, shows a toast and starts
			// MainActivity with MyDraverPossition 14, then returns false.
			Toast.makeText(con, "Exception..."+e,Toast.LENGTH_LONG).show();
			Intent i = new Intent(con, MainActivity.class);
			i.putExtra("MyDraverPossition",14);
			
			con.startActivity(i);
		}
		return false;
	}
	
        /**
         * Returns to MainActivity with MyDraverPossition set to 14; overridePendingTransition(0,
         * 0) turns off the switch animation.
         */
        public void redirect()
        {
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("MyDraverPossition",14);
            startActivity(i);
            getActivity().overridePendingTransition(0, 0);
        }

        /**
         * Sending email using async Task
         */
        public class emailContactUsTask extends AsyncTask <String,Object, String>
        {



            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                // Replaces whatever the progressDialog field held; onPostExecute dismisses this
                // one.
                progressDialog = MyCustomProgressDialog.ctor(context);

                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.show();
            }

            @Override
            protected  void onPostExecute(String result)
            {
                super.onPostExecute(result);

                progressDialog.dismiss();

                // Only the exact string "success" counts as sent. Any other text, including the
                // fixed message from the catch in doInBackground, is shown after the Error code
                // 101 prefix.
                if(result.equals("success"))
                {
                	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	              // The dialog cannot be cancelled, so OK is the only way out; it opens
    	              // MainActivity with MyDraverPossition 1.
    	              builder.setMessage("Email successfully sent.")
    	                     .setCancelable(false)
    	                     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	                         @Override
    							 public void onClick(DialogInterface dialog, int id) {
    	                             dialog.dismiss();
    	                             Intent i = new Intent(context, MainActivity.class);
    	           	        	 	 i.putExtra("MyDraverPossition",1);
    	           	        	 	 startActivity(i);
    	           	        	 	getActivity().overridePendingTransition(0, 0);
    	                         }
    	                     });
    	              
    	              AlertDialog alert = builder.create();
    	              alert.show();
                }
                else {

                    DataManager.alertDailog(context, "Error code 101: "+result);
                }
            }

            @Override
            protected String doInBackground(String... messages) {
                try {

                    String siteEmailID = DataManager.getDefaultEmail(context);

                    // Only the first argument is sent, and emailContactUs passes exactly one
                    // message.
                    String final_message = messages[0];

                    Log.d("webview","contact email html:::"+final_message);

                    // The API's reply is stored in the shared DataManager.error_message and also
                    // returned, so onPostExecute sees the same text.
                    DataManager.error_message = APIManager.sendApiMailContact(final_message);

                } catch (Exception ex) {
                    DataManager.error_message = "Unable to send email,Try again.";
                }
                return DataManager.error_message;
            }
        }

        private class JavaScriptInterface {

            @JavascriptInterface
        	public void callFromJS() {

                // With a connection the fixed site opens in an outside viewer; without one the
                // toast below is shown.
                if (DataManager.isConnectingToInternet(context)) {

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

            @JavascriptInterface
            public void emailContactUs(String et_pb_contact_name_1,String et_pb_contact_email_1,String et_pb_contact_telephone_1,String et_pb_contact_message_1)
            {

                if (DataManager.isConnectingToInternet(context)) {


                    String final_message;
                    // Each value is inserted exactly as the page passed it, so name "Ann" gives
                    // "<p >NAME : Ann</p>" as the first paragraph inside the div.
                    final_message = "<div><p >NAME : " + et_pb_contact_name_1 + "</p><p >EMAIL : " + et_pb_contact_email_1 +
                                        "</p><p >CONTACT : " + et_pb_contact_telephone_1 + "</p><p >MESSAGE : " + et_pb_contact_message_1 + "</p></div>";

                    // The task shows its spinner as it starts, so it is started on the UI thread.
                    web.post(new Runnable() {
                        public void run() {
                            new emailContactUsTask().execute(final_message);
                        }
                    });
                }
                else {
                    web.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

        }
}
