/*
 * Posts one form field named message, as a UTF-8 URL-encoded body, to a mailer endpoint and turns
 * the reply into a String for the caller. Each of the three static methods builds its own
 * HttpClient and request on every call, so calls share only the two URL fields. The reply is
 * expected to be a JSON object, and its success value is returned. Failures are not thrown but
 * come back as text, either the exception's own string or a fixed retry message, so a caller
 * cannot tell a server answer from an error by type. The network call blocks the calling thread.
 */
package ref.com.raceequalityfirst.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class APIManager {

    /**
     * Static and shared by every call; apiMail and sendApiMail post here, while sendApiMailContact
     * uses urlContact.
     */
    static String url = "https://mailer.example/email.php";
    static String urlContact = "https://mailer.example/email_contact.php";

    /**
     * Uses a client with default parameters, so unlike the other two methods it sets no connect or
     * read timeout here. Returns the success value, an empty string when the response has no
     * entity, or the exception text when the reply is not JSON or the request fails.
     */
    public static String apiMail(String message) {
        String result = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(url);
        List<NameValuePair> paramas = new ArrayList<>();
        paramas.add(new BasicNameValuePair("message", message));
        try {
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(paramas, "UTF-8");
            request.setEntity(ent);
        } catch (UnsupportedEncodingException e1) {
            Log.d("APIManager", "" + e1);
        }

        try {
            HttpResponse response = client.execute(request);
            HttpEntity resEntity = response.getEntity();
            Log.d("APIManager", "1" + response);
            if (resEntity != null) {
                // The whole body is read, unlike sendApiMail, which keeps only the last line, so
                // JSON spread over several lines still parses here.
                String returnString = EntityUtils.toString(resEntity);
                Log.d("APIManager", "2" + returnString.toString());
                try {
                    final JSONObject object = new JSONObject(returnString);
                    // getString throws JSONException when the key is absent; the catch below then
                    // returns the exception text instead.
                    result = object.getString("success");
                } catch (JSONException e) {
                    Log.d("APIManager", "3" + e);
                    result = "" + e;
                }
            }
        } catch (ClientProtocolException e) {
            Log.d("APIManager", "4" + e);
            result = "" + e;
        } catch (IOException e) {
            Log.d("APIManager", "5 " + e);
            result = "" + e;
        }
        return result;
    }

    /**
     * Sets 10000 ms for both the connect and the socket read timeout, so a stalled server fails
     * after about ten seconds in either phase and returns a fixed message.
     */
    public static String sendApiMail(final String message) {
        String result = "";
        String responses = "";
        try {
            HttpPost request = new HttpPost(url);
            int timeoutConnection = 10000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> paramas = new ArrayList<>();
            paramas.add(new BasicNameValuePair("message", message));
            try {
                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(paramas, "UTF-8");
                request.setEntity(ent);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            Log.i("devlog", "Response responseCode   " + responseCode);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // Only the last line of the body is kept and parsed
            String line;
            while ((line = rd.readLine()) != null) {
                responses = line;
                Log.i("devlogsa", line);
            }
            // Both branches parse the body the same way, so a non-200 reply that still carries
            // JSON returns its success value; only the logging differs.
            if (responseCode == HttpStatus.SC_OK) {
                // If the body is empty, responses stays empty and the JSONObject constructor
                // throws, which gives the generic retry message from the last catch.
                JSONObject obj = new JSONObject(responses);
                result = obj.getString("success");
                Log.d("devlogs", "if*************************\n" + responses);
            } else {
                JSONObject obj = new JSONObject(responses);
                Log.d("devlogs", "else========================\n" + result);
                result = obj.getString("success");
            }
        } catch (ConnectTimeoutException e) {
            Log.i("devlog", "ConnectTimeoutException exception " + e);
            result = "Connection timeout,Retry again.";
        } catch (UnknownHostException e) {
            result = "Unknown host error,Retry again.";
        } catch (SocketTimeoutException e) {
            result = "Socket timeout,Retry again.";
        } catch (Exception e) {
            Log.i("devlog", "cate exception " + e);
            result = "Error occur,Retry again.";
        }
        return result;
    }


    /**
     * Same flow as sendApiMail, but it posts to urlContact and uses 6000 ms timeouts.
     */
    public static String sendApiMailContact(final String message) {
        String result = "";
        String responses = "";
        try {
            HttpPost request = new HttpPost(urlContact);
            int timeoutConnection = 6000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 6000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            List<NameValuePair> paramas = new ArrayList<>();
            paramas.add(new BasicNameValuePair("message", message));
            try {
                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(paramas, "UTF-8");
                request.setEntity(ent);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            Log.i("devlog", "Response responseCode   " + responseCode);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            // Example: a body of two lines, a notice and then {"success":"1"}, leaves responses
            // holding only the JSON line, so the result is "1".
            while ((line = rd.readLine()) != null) {
                responses = line;
                Log.i("devlogsa", line);
            }
            // There is no else here, so a non-200 status returns the empty string set at the
            // start, whatever the body says.
            if (responseCode == HttpStatus.SC_OK) {
                JSONObject obj = new JSONObject(responses);
                result = obj.getString("success");
                Log.d("devlogs", "if*************************\n" + responses);
            }
        } catch (ConnectTimeoutException e) {
            Log.i("devlog", "ConnectTimeoutException exception " + e);
            result = "Connection timeout,Retry again.";
        } catch (UnknownHostException e) {
            result = "Unknown host error,Retry again.";
        } catch (SocketTimeoutException e) {
            result = "Socket timeout,Retry again.";
        } catch (Exception e) {
            Log.i("devlog", "cate exception " + e);
            result = "Error occur,Retry again.";
        }
        return result;
    }
}
