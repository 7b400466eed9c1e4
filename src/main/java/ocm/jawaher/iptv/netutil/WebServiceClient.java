/*
 * Sends one blocking form POST and reads the whole reply as UTF-8 text. Android rejects network
 * I/O on the main thread, so this is meant for a worker, such as inside
 * CommonAsyncTask.onTaskExecuting.
 */
package ocm.jawaher.iptv.netutil;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/** Posts form-encoded parameters to the panel and returns the body of its answer. */
public class WebServiceClient {
    Context context;

    public WebServiceClient(Context context) {
        this.context = context;
    }

    public String sendDataToServer(String url, ArrayList<NameValuePair> postParameters) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : postParameters) {
            // Pairs are joined as name=value with & between them, and each side is encoded as
            // UTF-8; for example, code "1 1" and mac "a:b" become code=1+1&mac=a%3Ab.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream output = connection.getOutputStream();
        output.write(form.toString().getBytes("UTF-8"));
        output.close();

        // getInputStream throws an IOException for an HTTP error status, so only successful
        // replies reach the caller as text.
        InputStream input = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = input.read(buffer)) > 0) body.write(buffer, 0, length);
        input.close();
        return body.toString("UTF-8");
    }
}
