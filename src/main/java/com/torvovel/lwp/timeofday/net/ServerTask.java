/*
 * Sends one JSON payload to a server endpoint as an HTTP POST off the main thread. The constructor
 * stores the object and immediately calls execute with the endpoint name and the JSON text.
 * doInBackground hands that pair to post, which builds the URL from a base held in a system
 * property plus the endpoint name, form-encodes the JSON under the field "msg" and returns either
 * the response text or an error string. That string reaches onPostExecute, whose body is empty, so
 * callers get nothing back.
 */
package com.torvovel.lwp.timeofday.net;

import android.os.AsyncTask;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ServerTask extends AsyncTask<Pair<String, String>, Void, String> {
    @SuppressWarnings("unused")
    private static final String TAG = ServerTask.class.getSimpleName();

    @SuppressWarnings("unused")
    private JSONObject payload;

    public ServerTask(String task, JSONObject jsonObject) {
        payload = jsonObject;

        // Execution starts here, so creating the object is the whole call; as with any AsyncTask,
        // an instance can be executed only once.
        this.execute(new Pair<>(task, jsonObject.toString()));
    }

    @Override
    protected String doInBackground(Pair<String, String>... info) {
        return post(info);
    }

    @Override
    protected void onPostExecute(String s) {

    }

    private static String post(Pair<String, String>... info) {
        String str_result;
        // Only the first pair is read; any further pairs passed to execute are dropped.
        String task = info[0].first;
        String msg = info[0].second;
        // The system property "timeofday.server" points runs at a stand-in server.
        String url = System.getProperty("timeofday.server", "https://api.example/") + task;
        HttpClient client = new DefaultHttpClient();
        // The endpoint name is appended directly to the base, so task "addrating" goes to the base
        // text followed by "addrating" with no separator added.
        HttpPost httppost = new HttpPost(url);

        try {
            List<NameValuePair> nameVal = new ArrayList<>(1);
            // The whole JSON text travels as one form field, so the body has the form msg=
            // followed by the URL-encoded JSON.
            nameVal.add(new BasicNameValuePair("msg", msg));

            httppost.setEntity(new UrlEncodedFormEntity(nameVal));
            HttpResponse httpresponse = client.execute(httppost);
            int statusCode = httpresponse.getStatusLine().getStatusCode();

            // Only status 200 counts as success; any other code becomes text such as "Error: 500
            // Internal Server Error", so success and failure can be told apart only by the
            // content.
            if (statusCode == HttpStatus.SC_OK) {
                str_result = EntityUtils.toString(httpresponse.getEntity());
            } else {
                str_result = "Error: " + statusCode + " " + httpresponse.getStatusLine().getReasonPhrase();
            }
        } catch (ClientProtocolException clientprotocolexception) {
            // On a protocol or I/O failure the exception message is returned instead, and that
            // message may be null.
            str_result = clientprotocolexception.getMessage();
        } catch (IOException ioexception) {
            str_result = ioexception.getMessage();
        }
        // Runs after success and after either caught failure, releasing the client's connections
        // before the result is returned.
        client.getConnectionManager().shutdown();
        return str_result;
    }
}
