/*
 * Wraps the Apache HTTP client for one-shot GET (method 1) and POST (method 2) requests.
 * executeRequest builds the request, runs it with a 3-second connect timeout and returns the
 * response entity only for status 200. openStream turns that entity into its content stream, or
 * null for any other status, so callers must check for null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class HttpHelper {

	public static long lastUpdate = -1; 

    public static HttpEntity executeRequest(String url, ArrayList<BasicNameValuePair> params, int method) throws IOException {
        HttpEntity entity = null;
        HttpResponse response;
        HttpUriRequest request = null;
        HttpClient client = new DefaultHttpClient();
        // A new client is made on every call, and this timeout covers connecting only, not reading
        // the body.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);

        switch(method) {
            case 1: // GET
                StringBuilder target = new StringBuilder(url);

                // Parameters go into the query string as written: [(a,1),(b,2)] gives url?a=1&b=2,
                // and deleteCharAt drops the trailing '&'.
                if (params != null && !params.isEmpty()) {
                    target.append('?');
                    for (BasicNameValuePair pair : params) {
                        target.append(pair.getName()).append('=').append(pair.getValue()).append('&');
                    }
                    target.deleteCharAt(target.length()-1);
                }
                request = new HttpGet(target.toString());
                break;
            case 2: // POST
                request = new HttpPost(url);
                if (params != null && !params.isEmpty()) {
                    // For POST the same parameters travel as a form-encoded body instead.
                    UrlEncodedFormEntity body = new UrlEncodedFormEntity(params);
                    ((HttpPost) request).setEntity(body);
                }
                break;
        }
        response = client.execute(request);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            entity = response.getEntity();
        }

        return entity;
    }

    public static InputStream openStream(String url, ArrayList<BasicNameValuePair> params, int httpMethod) throws IOException {
        HttpEntity entity = executeRequest(url, params, httpMethod);
        return entity != null ? entity.getContent() : null;
    }
}
