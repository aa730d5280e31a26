/*
 * Does the SDK's HTTP work: query-string GETs, form and JSON POSTs, and downloads to files. The
 * GET, form-POST and downloadToFile calls each build a fresh Apache HttpClient through
 * createHttpClient and shut its connection manager down after a completed request. postJson goes
 * through HttpExecutor with OkHttp types and sends a payload encrypted by StringCipher. Exceptions
 * are swallowed: request methods return null, and the download methods return -1 or false, so
 * callers must treat those values as failure.
 */
package com.bridetra.alone.ssp.ad;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class ApiRequester {

    /**
     * Media type of the body that postJson sends, with UTF-8 named in the type.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns the response body for status 200, and null for any other status. Any exception, such
     * as a null key or value passed to URLEncoder.encode, also yields null.
     */
    public static String httpGet(String url, Map<String, String> params) {
        String responseData = null;
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            if (params != null) {
                // Joins an existing query when the URL already contains '?'. With url "a?x=1" and
                // params {y: "2"} the request goes to "a?x=1&y=2". A non-null empty map still
                // appends a bare '?' or '&'.
                if (urlBuilder.indexOf("?") < 0) {
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append("&");
                }
                for (Iterator<Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
                    Entry<String, String> element = it.next();
                    urlBuilder.append(URLEncoder.encode(element.getKey(), "UTF-8"));
                    urlBuilder.append('=');
                    urlBuilder.append(URLEncoder.encode(element.getValue(), "UTF-8"));
                    if (it.hasNext()) {
                        urlBuilder.append('&');
                    }
                }
            }
            HttpClient httpClient = createHttpClient();
            HttpGet httpGet = new HttpGet(urlBuilder.toString());
            AdLog.logInfo("getRequest", "http-geturl==" + urlBuilder.toString());
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                StringBuilder responseBuilder = new StringBuilder();
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line. The reader decodes with the platform default charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    responseBuilder.append(line);
                }
                responseData = responseBuilder.toString();
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception ex) {
        }
        return responseData;
    }

    /**
     * Same flow as httpGet, but the URL is sent unchanged with no parameters appended.
     */
    public static String httpGetPlain(String url) {
        String responseData = null;
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            HttpClient httpClient = createHttpClient();
            HttpGet httpGet = new HttpGet(urlBuilder.toString());
            AdLog.logInfo("getMonitorRequest", "http-geturl==" + urlBuilder.toString());
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                StringBuilder responseBuilder = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    responseBuilder.append(line);
                }
                responseData = responseBuilder.toString();
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception ex) {
        }
        return responseData;
    }

    /**
     * post请求调用 发送post请求
     */
    public static String httpPost(String url, List<BasicNameValuePair> params) {
        // Sends params as a UTF-8 URL-encoded form body. Returns the body for status 200, and null
        // for other statuses or on any exception.
        String returnString = null;
        try {
            HttpClient httpClient = createHttpClient();
            HttpPost httpPost = new HttpPost(url);
            AdLog.logInfo("postRequest", "http-posturl==" + url.toString());
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {//连接成功
                System.out.println(statusCode);
                returnString = EntityUtils.toString(httpResponse.getEntity());
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
        return returnString;
    }

    /**
     * post json数据
     */
    public static String postJson(String url, String postData, int timeOutMillSecond) {
        // Puts the encrypted Base64 of postData into a JSON object as {"code": "..."} and decrypts
        // a 200 response body with the matching StringCipher call. Returns null for other statuses
        // or on any exception.
        String decryptedResult = null;
        try {
            Logger.logInfo(ApiRequester.class.getSimpleName(), "post url:" + url);
            String data = StringCipher.encryptToBase64(postData);
            JSONObject object = new JSONObject();
            object.put("code", data);
            String realData = object.toString();

            Request postRequest = HttpExecutor.buildPostRequest(
                    url,
                    RequestBody.create(JSON_MEDIA_TYPE, realData)
            );
            Response response = HttpExecutor.execute(postRequest, timeOutMillSecond);
            // Only a 200 body is read and decrypted; other statuses leave decryptedResult null.
            if (response.code() == 200) {
                String result = response.body().string();
                decryptedResult = StringCipher.decryptFromBase64(result);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedResult;
    }


    /**
     * 发送base64字节到服务器
     *
     * @return result
     */
    public static String postBase64Data(String urlString, String postData, int timeOutMillSecond) {
        // The body is a key=value string with fixed ac and token fields, followed by the Base64 of
        // the trimmed postData. Returns the 200 body decoded as UTF-8, else null.
        String result = null;
        try {
            String data = "ac=standalone_ad_sdk&token=YOUR_TOKEN&data=";
            String encode = new String(Base64.encode(postData.trim().getBytes(), Base64.DEFAULT));
            // Base64.DEFAULT breaks its output into lines with newlines, so stripping \r and \n
            // leaves one unbroken value to append after "data=".
            encode = encode.trim().replaceAll("\r|\n", "");
            data += encode;
            // 创建HttpClient 对象
            HttpClient httpClient = new DefaultHttpClient();
            // 设置连接超时时间
            httpClient.getParams()
                    .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOutMillSecond);
            // Both the connect timeout and the socket-read timeout are set to timeOutMillSecond.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOutMillSecond);
            // 创建HttpPost方法，并设置要发送的请求参数
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.addHeader("Content-Type", "application/json");
            StringEntity entity = new StringEntity(data, "utf-8");
            entity.setContentType("text/json");
            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8"));
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String urlLog = urlString.toString();
            // The entity is only turned into text with String.valueOf here, not read, so its
            // content is still available to EntityUtils further down.
            String entityLog = String.valueOf(httpResponse.getEntity());
            String msg = "http-posturl ==" + urlLog + " 上行数据 ： " + postData + "    response : " + statusCode + " msg ：" + entityLog;
            Logger.logClassInfo(ApiRequester.class, msg);
            if (statusCode == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * URLEncoding
     */
    public static String urlEncode(String url) {
        // Returns "" for null or empty input and on failure. Otherwise it percent-encodes as
        // UTF-8, with spaces becoming '+': "a b&c" becomes "a+b%26c".
        String encodeString = "";
        if (url == null || url.equals("")) {
            return "";
        }
        try {
            // Reads the default-charset bytes back as UTF-8. Where the default charset is UTF-8,
            // as on Android, the text is unchanged.
            encodeString = new String(url.getBytes(), "UTF-8");
            encodeString = URLEncoder.encode(encodeString, "UTF-8");
        } catch (Exception e) {
            encodeString = "";
            e.printStackTrace();
        }
        return encodeString;
    }

    /**
     * URLDecoding
     */
    public static String urlDecode(String url) {
        // Returns "" for null or empty input and for undecodable input such as "%zz", whose
        // IllegalArgumentException is caught. "a+b%26c" decodes to "a b&c".
        String encodeString = "";
        if (url == null || url.equals("")) {
            return "";
        }
        try {
            encodeString = new String(url.getBytes(), "UTF-8");
            encodeString = URLDecoder.decode(encodeString, "UTF-8");
        } catch (Exception e) {
            encodeString = "";
            e.printStackTrace();
        }
        return encodeString;
    }

    /**
     * Streams a 200 response into target in 10240-byte chunks and returns 1. It returns -1 for any
     * other status, on an exception, or when closing a stream fails in the finally block.
     */
    public static int downloadToFile(String url, File target) {
        InputStream in = null;
        FileOutputStream out = null;
        int result = -1;
        try {
            HttpClient httpClient = createHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                in = httpResponse.getEntity().getContent();
                // A 200 response with no content stream is thrown into the catch below, so the
                // result stays -1.
                if (in != null) {
                    out = new FileOutputStream(target);
                    byte[] b = new byte[10240];
                    int readed;
                    // read returns -1 at end of stream, which ends the copy.
                    while ((readed = in.read(b)) > 0) {
                        out.write(b, 0, readed);
                    }
                    in.close();
                    result = 1;
                } else {
                    throw new RuntimeException("stream is null");
                }
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -1;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Writes the body to savePath + ".tmp" and renames it to savePath only after copyStream
     * reports a complete copy, so a failed copy is left under the temp name only. Returns false
     * for a non-200 status, a failed copy or an exception.
     */
    public static boolean downloadFile(String savePath, String url) {
        boolean result = false;
        try {
            AdLog.logInfo("downvideo", "down file : " + url);
            URL downloadUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int total = conn.getHeaderFieldInt("Content-Length", -1);
                RandomAccessFile oSavedFile = new RandomAccessFile(savePath + ".tmp", "rw");
                // Truncates any temp file left by an earlier attempt, so the copy starts at byte
                // 0.
                oSavedFile.setLength(0);
                File tempFile = new File(savePath + ".tmp");
                File realFile = new File(savePath);
                if (copyStream(conn.getInputStream(), oSavedFile)) {
                    tempFile.renameTo(realFile);
                    result = true;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 下载带tiemout
     */
    public static boolean downloadFileWithTimeout(String savePath, String url, int timeOut) {
        // Same temp-file-then-rename flow as downloadFile, with timeOut applied to the connect and
        // to each read. Returns false on a non-200 status, an incomplete copy or an exception.
        try {
            AdLog.logInfo("downFile", "down file : " + url);
            URL downloadUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            // Both timeouts are in milliseconds, and 0 means no limit.
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                RandomAccessFile oSavedFile = new RandomAccessFile(savePath + ".tmp", "rw");
                oSavedFile.setLength(0);
                if (copyStream(conn.getInputStream(), oSavedFile)) {
                    File tempFile = new File(savePath + ".tmp");
                    File realFile = new File(savePath);
                    tempFile.renameTo(realFile);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Requests the bytes from the temp file's current length up to end. With 4096 bytes saved and
     * end 9999, the header is "bytes=4096-9999", and the data is written at the file's current
     * pointer. IOExceptions are printed and swallowed.
     */
    private static void downloadRange(URL url, int end, RandomAccessFile oSavedFile) {
        try {
            int start = (int) oSavedFile.length();
            AdLog.logInfo("downFileRange", "file req RANGE " + start + "-" + end);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  //连接网络
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("RANGE", "bytes=" + start + "-" + end);   //读取从start到end的数据
            copyStream(conn.getInputStream(), oSavedFile);  //读取数据并写到文件
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 102400-byte reads until read returns 0 or less. The finally block closes both the
     * file and the stream on every path. Returns true only when the loop finishes without an
     * exception.
     */
    private static boolean copyStream(InputStream in, RandomAccessFile oSavedFile) {
        try {
            byte[] buffer = new byte[1024 * 100];
            while (true) {
                int readLength = in.read(buffer);
                if (readLength <= 0)
                    break;
                oSavedFile.write(buffer, 0, readLength);
            }
            oSavedFile.close();
            return true;
        } catch (Exception e) {
            try {
                if (oSavedFile != null) {
                    oSavedFile.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        } finally {
            try {
                if (oSavedFile != null) {
                    oSavedFile.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Builds a client with a thread-safe connection manager, HTTP/1.1 and UTF-8 content charset.
     * It uses plain sockets on port 80 and the default-trust TLS factory on port 443. If any step
     * throws, it falls back to a DefaultHttpClient with default settings.
     */
    private static HttpClient createHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore, which is needed only for the
            // SSLSocketFactory constructor; the sockets themselves come from the subclass's own
            // SSLContext.
            trustStore.load(null, null);

            SSLSocketFactory sf = new DefaultTrustSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }


    /**
     * 使用系统默认证书校验的SSL工厂
     */
    static class DefaultTrustSocketFactory extends SSLSocketFactory {

        /**
         * Initialised in the constructor. Both createSocket overrides take their sockets from this
         * context rather than from the one super builds from the keystore.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public DefaultTrustSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore selects the platform's default trusted certificates. The
            // later null key managers mean no client certificate is offered.
            tmf.init((KeyStore) null);

            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
