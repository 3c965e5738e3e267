/*
 * Posts one SOAP 1.1 request on a worker thread that starts as soon as the object is built. run
 * checks for a connected network, wraps the body in an envelope, posts it in the given charset and
 * reads the whole reply. Each handled outcome ends in one listener call, made on that worker
 * thread.
 */
package md.sms.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import md.sms.activity.R;

/**
 * Posts one SOAP 1.1 request to the SMS gateway on a thread of its own and reports the outcome to
 * the listener's action with the events of HttpRequestListener.
 */
public class HttpManager extends Thread {
    private Context context;
    private HttpRequestListener listener;
    private String body;
    private String soapAction;
    private String charset;
    private String url;

    /**
     * @param isAccountService true for the account calls (Register, ChargUp), which go to the
     *                         account service; the message calls go to the message service
     */
    public HttpManager(Context context, HttpRequestListener listener, String body,
            String soapAction, boolean isAccountService, String charset) {
        this.context = context;
        this.listener = listener;
        this.body = body;
        this.soapAction = soapAction;
        this.charset = charset;
        url = context.getString(isAccountService ? R.string.account_service_url
                : R.string.sms_service_url);
        // Called last, after every field is set, because run may begin on the new thread before
        // the constructor returns.
        start();
    }

    @Override
    public void run() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both cases count
        // as offline and no request is made.
        if (networkInfo == null || !networkInfo.isConnected()) {
            listener.action(HttpRequestListener.EVENT_NOT_NETWORD, null);
            return;
        }
        // The body is spliced in as it is, so it must already be escaped XML.
        String envelope = "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
        String result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Encoded before any header is set so that the fixed length is a byte count: in
                // UTF-8, "你好" is 2 chars but 6 bytes.
                byte[] data = envelope.getBytes(charset);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
                connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
                // Reading the status sends the request; any status but 200 is reported as a data
                // error without reading a body, and the finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listener.action(HttpRequestListener.EVENT_GET_DATA_ERROR, null);
                    return;
                }
                Reader reader = new InputStreamReader(connection.getInputStream(), charset);
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, count);
                }
                reader.close();
                result = sb.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.action(HttpRequestListener.EVENT_NETWORD_ERROR, null);
            return;
        }
        // Any 200 reply counts as success here, even one with no SOAP result in it; the listener
        // gets the raw text to parse.
        listener.action(HttpRequestListener.EVENT_GET_DATA_SUCCESS, result);
    }
}
