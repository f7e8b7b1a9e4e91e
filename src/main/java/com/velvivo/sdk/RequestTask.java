/*
 * Runs one HTTP GET or POST off the main thread and, when the constructor flags ask for it, hands
 * the response text to Velvivo.reportServerResponse on the main thread. Before execute, a caller
 * picks the method with setType and, for POST, the JSON body with setPostData; the first argument
 * to execute is the URL. doInBackground returns the body text for status 200 or 500. It returns
 * null for any other status, or after a caught protocol or I/O error. onPostExecute then picks
 * which reportServerResponse overload to call from the constructor flags.
 */
package com.velvivo.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class RequestTask extends AsyncTask<String, String, String> {
    private static final String TAG = "RequestTask";

    /**
     * When true, and the task is not a custom query, onPostExecute reports the result with
     * mGenericCallback, which stays null if the one-argument constructor was used.
     */
    private boolean reportServerResponse;
    private VelvivoGenericCallback mGenericCallback;

    public RequestTask(boolean _reportServerResponse) {
        reportServerResponse = _reportServerResponse;
    }

    public RequestTask(boolean _reportServerResponse, VelvivoGenericCallback _genericCallback) {
        this(_reportServerResponse);
        mGenericCallback = _genericCallback;
    }

    public enum Type {
        GET,
        POST
    }

    private Type type = Type.GET;

    public void setType(Type t) {
        type = t;
    }

    public Type getType() {
        return type;
    }

    private JSONObject postData = null;

    public void setPostData(JSONObject data) {
        postData = data;
    }

    public JSONObject getPostData() {
        return postData;
    }

    /**
     * Wins over reportServerResponse in onPostExecute, and is set only through the two-boolean
     * constructor.
     */
    private boolean wasCustomQuery = false;

    public RequestTask(boolean _reportServerResponse, boolean customQuery) {
        this(_reportServerResponse);

        wasCustomQuery = customQuery;
    }

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        String responseString = null;
        try {
            Log.d("RequestTask URL: ", uri[0]);
            switch (type) {
                case GET:
                    Log.d(TAG, "doInBackground GET URL: " + uri[0]);
                    response = httpclient.execute(new HttpGet(uri[0]));
                    break;
                case POST:
                    // A POST with no data set sends nothing, so response stays null and the task
                    // returns null.
                    if (postData != null) {
                        HttpPost httppost = new HttpPost(uri[0]);
                        httppost.setHeader("Content-type", "application/json");
                        StringEntity se = new StringEntity(postData.toString());
                        httppost.getRequestLine();
                        httppost.setEntity(se);
                        Log.d(TAG, "doInBackground POST URL: " + uri[0]);
                        Log.d(TAG, "doInBackground POST Data: " + postData);
                        response = httpclient.execute(httppost);
                    }
                    break;
            }
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                // Server error bodies (500) are passed on like successful ones
                if (statusLine.getStatusCode() == HttpStatus.SC_OK ||
                        statusLine.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    // Any status other than 200 or 500 closes the body stream, if there is one, and
                    // throws, so the result stays null.
                    if (response.getEntity() != null) {
                        response.getEntity().getContent().close();
                    }
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Reached both on success and after either caught exception, so the client's connections
        // are released in both cases.
        httpclient.getConnectionManager().shutdown();
        Log.d(TAG, "doInBackground response: " + responseString);
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A custom query is reported through the boolean overload even when reportServerResponse
        // is false; otherwise a result is reported only if reportServerResponse is true. For
        // example, new RequestTask(false, true) reports through the boolean overload, while new
        // RequestTask(false) reports nothing.
        if (wasCustomQuery) {
            Velvivo.reportServerResponse(result, wasCustomQuery);
        } else if (reportServerResponse) {
            Velvivo.reportServerResponse(result, mGenericCallback);
        }
    }
}
