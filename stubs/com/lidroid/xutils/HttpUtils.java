// Stand-in for xUtils 2.x HttpUtils (no registry serves it), written from the app's calls: send() and download() do real
// HTTP with HttpURLConnection on a background thread and call the RequestCallBack back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT = 15000;

    /** Sends the request; the callback gets the response body as a String. */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        // Nothing is returned for cancelling the request. In xUtils, send() and download() return
        // an HttpHandler for that.
        start(callBack, new Job() {
            @Override
            public Object run() throws Exception {
                HttpURLConnection conn = open(url);
                conn.setRequestMethod(method.name());
                if (params != null && !params.bodyParams.isEmpty() && method != HttpRequest.HttpMethod.GET) {
                    writeBody(conn, params, callBack);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(check(conn), out, conn.getContentLength(), 0, callBack);
                conn.disconnect();
                return new String(out.toByteArray(), "UTF-8");
            }
        });
    }

    /**
     * Fetches url into the file target. autoResume: a non-empty target is continued with a Range request.
     * autoRename: the file is renamed to the name the server gives in Content-Disposition, if any.
     */
    public void download(final String url, final String target, final RequestParams params, final boolean autoResume,
            final boolean autoRename, final RequestCallBack<File> callBack) {
        start(callBack, new Job() {
            @Override
            public Object run() throws Exception {
                File file = new File(target);
                long have = autoResume && file.exists() ? file.length() : 0;
                HttpURLConnection conn = open(url);
                if (params != null && !params.bodyParams.isEmpty()) {
                    conn.setRequestMethod("POST");
                    writeBody(conn, params, callBack);
                }
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                InputStream in = check(conn);
                String disposition = conn.getHeaderField("Content-Disposition");
                boolean append = have > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    have = 0;
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file, append);
                try {
                    long len = conn.getContentLength();
                    copy(in, out, len < 0 ? -1 : len + have, have, callBack);
                } finally {
                    out.close();
                    conn.disconnect();
                }
                if (autoRename && disposition != null) {
                    Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
                    if (m.find()) {
                        File renamed = new File(file.getParentFile(), new File(m.group(1)).getName());
                        if (file.renameTo(renamed)) {
                            file = renamed;
                        }
                    }
                }
                return file;
            }
        });
    }

    private interface Job {
        Object run() throws Exception;
    }

    private static <T> void start(final RequestCallBack<T> callBack, final Job job) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            @SuppressWarnings("unchecked")
                            final T result = (T) job.run();
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(new ResponseInfo<T>(result));
                                }
                            });
                        } catch (final Exception e) {
                            final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                            onMain(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onFailure(e instanceof HttpException ? (HttpException) e
                                            : new HttpException(msg, e), msg);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** The response stream, or an HttpException for a status of 300 and above. */
    private static InputStream check(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            String msg = code + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(msg, null);
        }
        return conn.getInputStream();
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params, RequestCallBack<?> callBack)
            throws IOException {
        conn.setDoOutput(true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params.hasFile()) {
            String boundary = "----xutils" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Object[] p : params.bodyParams) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
                if (p[1] instanceof File) {
                    head.append("; filename=\"").append(((File) p[1]).getName())
                            .append("\"\r\nContent-Type: application/octet-stream");
                }
                body.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
                if (p[1] instanceof File) {
                    FileInputStream in = new FileInputStream((File) p[1]);
                    try {
                        copy(in, body, -1, 0, null);
                    } finally {
                        in.close();
                    }
                } else {
                    body.write(String.valueOf(p[1]).getBytes("UTF-8"));
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder form = new StringBuilder();
            for (Object[] p : params.bodyParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(String.valueOf(p[0]), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
            }
            body.write(form.toString().getBytes("UTF-8"));
        }
        byte[] bytes = body.toByteArray();
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        try {
            copy(new java.io.ByteArrayInputStream(bytes), out, bytes.length, 0, callBack, true);
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, long done, RequestCallBack<?> callBack)
            throws IOException {
        copy(in, out, total, done, callBack, false);
    }

    private static void copy(InputStream in, OutputStream out, final long total, long done,
            final RequestCallBack<?> callBack, final boolean uploading) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            done += n;
            // onLoading is posted to the main thread after every buffer read, so it can come as
            // often as every 8 KB. xUtils limits these updates to the callback's rate, which is
            // one a second by default.
            if (callBack != null) {
                final long current = done;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, current, uploading);
                    }
                });
            }
        }
    }
}
