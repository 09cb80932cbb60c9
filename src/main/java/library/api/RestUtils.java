/*
 * Builds service URLs and makes GET and POST calls whose reply body is parsed as XML. createUrl
 * turns a service path and a parameter map into a URL, and open sets the timeouts and the method.
 * checkResponse then reads the status, which sends the request. On any code but 200 it reads the
 * error body, disconnects and throws. The XML helpers close the input stream and disconnect in
 * finally, so a parse failure also releases the connection.
 */
package library.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import library.Nat;

/**
 * HTTP calls of the central service on java.net. A refused connection surfaces as
 * java.net.ConnectException (Api marks itself offline on it); a reply other than 200 throws with the
 * service's own message.
 */
public final class RestUtils{

    /**
     * Milliseconds; a connect or a read that takes longer throws java.net.SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;

    private RestUtils(){
    }

    /**
     * For example http://localhost:8080/tangram/info?client=PCKASA.01. Parameters are sent in name
     * order, URL-encoded in UTF-8; a null value is sent empty.
     */
    public static URL createUrl(String protocol, String host, int port, String service, Map<String, String> parameters) throws Exception{
        StringBuilder sb = new StringBuilder();
        sb.append(protocol).append("://").append(host).append(':').append(port).append('/').append(service);
        if (parameters != null && !parameters.isEmpty()){
            char separator = '?';
            // Copying into a TreeMap sorts the names, so the same parameters give the same URL
            // whatever the caller's map order. URLEncoder turns a space into '+', so client "PC
            // KASA" gives ?client=PC+KASA.
            for (Map.Entry<String, String> e: new TreeMap<>(parameters).entrySet()){
                sb.append(separator);
                sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8));
                sb.append('=');
                if (e.getValue() != null){ sb.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)); }
                separator = '&';
            }
        }
        // Passing through URI checks the assembled text, so a host or service with characters not
        // allowed in a URL throws here and not at connect time.
        return new URI(sb.toString()).toURL();
    }

    /**
     * The connection is open and its reply is 200; its input stream belongs to the caller.
     */
    public static HttpURLConnection openMethodGet(URL url) throws Exception{
        HttpURLConnection http = open(url, "GET");
        checkResponse(http, url);
        return http;
    }

    public static XmlNode getXmlNodeMethodGet(URL url) throws Exception{
        // If checkResponse throws, it has already disconnected, so the finally below only covers
        // reading and parsing.
        HttpURLConnection http = openMethodGet(url);
        try (InputStream is = http.getInputStream()){
            return XmlUtils.parse(is);
        }finally{
            http.disconnect();
        }
    }

    public static XmlNode getXmlNodeMethodPost(URL url, byte[] data) throws Exception{
        HttpURLConnection http = open(url, "POST");
        try{
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
            // The body length is announced up front and the body is streamed unbuffered; writing a
            // byte count other than data.length fails with an IOException.
            http.setFixedLengthStreamingMode(data.length);
            try (OutputStream os = http.getOutputStream()){
                os.write(data);
            }
            // The status is read only after the body stream is closed, because HttpURLConnection
            // accepts no more output once the reply has been requested.
            checkResponse(http, url);
            try (InputStream is = http.getInputStream()){
                return XmlUtils.parse(is);
            }
        }finally{
            http.disconnect();
        }
    }

    private static HttpURLConnection open(URL url, String method) throws Exception{
        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        http.setConnectTimeout(CONNECT_TIMEOUT);
        http.setReadTimeout(READ_TIMEOUT);
        http.setRequestMethod(method);
        return http;
    }

    private static void checkResponse(HttpURLConnection http, URL url) throws Exception{
        int code = http.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK){ return; }
        String message = null;
        // The error stream is null when the reply has no body; then, or when the body is blank,
        // the HTTP reason phrase such as "Not Found" is used as the message.
        InputStream es = http.getErrorStream();
        if (es != null){
            try (es){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                es.transferTo(bos);
                message = bos.toString(StandardCharsets.UTF_8).trim();
            }
        }
        http.disconnect();
        throw new Exception(Nat.x("Služba %1 vrátila chybu %2 %3", url.getPath(), code, message == null || message.isEmpty() ? http.getResponseMessage() : message));
    }

}
