/*
 * Runs a minimal HTTP/1.1 server while the screen is open, so a browser on the same network can
 * upload txt and epub files, which are saved to an import folder and added to the shelf. onCreate
 * starts the server, and a single accept loop on a cached thread pool hands each connection to its
 * own task. That task reads the request line and headers, serves the upload form or parses a
 * multipart body, and always closes the socket. Imported file names are kept in one synchronized
 * list that worker threads, the UI thread and page building all use. onDestroy closes the socket
 * and shuts the pool down, which ends the loop.
 */
package com.tallatix.android.ui.view.books.fileExplore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wi-Fi 传书：页面打开期间在本机（Wi-Fi 地址，没有时为回环地址）上运行一个小 HTTP 服务，
 * 电脑浏览器打开显示的地址后可上传 txt、epub 文件，收到的文件存到导入目录并加入书架
 */
public class ComputerImportActivity extends BaseActivity {

    private static final String TAG = "ComputerImport";
    /**
     * Cap on a single line and on the summed length of one header block; longer input makes
     * readLine or readHeaders return null.
     */
    private static final int MAX_HEADER_BYTES = 16 * 1024;

    private TextView mAddressView;
    private TextView mTipView;
    private TextView mLogView;

    private ServerSocket mServerSocket;
    private ExecutorService mExecutor;
    /**
     * Cleared by stopServer on the UI thread and read by the accept thread, hence volatile; when
     * false, accept errors caused by closing the socket are not logged.
     */
    private volatile boolean mRunning;
    /**
     * 本次打开页面后导入的文件名
     */
    private final List<String> mImported = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_computer_import);
        mAddressView = (TextView) findViewById(R.id.computer_import_address);
        mTipView = (TextView) findViewById(R.id.computer_import_tip);
        mLogView = (TextView) findViewById(R.id.computer_import_log);
        findViewById(R.id.computer_import_back).setOnClickListener(this);
        // The server starts with the screen and is stopped in onDestroy, so uploads are only
        // accepted while this screen exists.
        startServer();
    }

    @Override
    public void onClickNoCombo(View v) {
        if (v.getId() == R.id.computer_import_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping before super.onDestroy releases the port and the worker pool as the screen goes
        // away.
        stopServer();
        super.onDestroy();
    }

    /**
     * 先试配置的端口，被占用时由系统分配
     */
    private void startServer() {
        // Only the address shown to the user comes from here; the socket binds to the wildcard
        // address and accepts on every interface.
        String host = getLocalAddress();
        try {
            mServerSocket = new ServerSocket();
            mServerSocket.setReuseAddress(true);
            try {
                // The port comes from an integer resource; if binding fails, that socket is closed
                // and a fresh one is bound to port 0 so the system picks a free port.
                mServerSocket.bind(new InetSocketAddress(getResources().getInteger(R.integer.wifi_import_port)));
            } catch (IOException e) {
                mServerSocket.close();
                mServerSocket = new ServerSocket();
                mServerSocket.bind(new InetSocketAddress(0));
            }
        } catch (IOException e) {
            Logger.error(TAG, "Start import server error: " + e.getMessage());
            mAddressView.setText("");
            mTipView.setText(R.string.computer_import_start_failed);
            return;
        }
        // Must be true before the loop starts, or acceptLoop would exit at once.
        mRunning = true;
        mExecutor = Executors.newCachedThreadPool();
        mExecutor.execute(this::acceptLoop);
        // getLocalPort gives the port actually bound, whichever of the two binds succeeded.
        mAddressView.setText("http://" + host + ":" + mServerSocket.getLocalPort());
        mTipView.setText(R.string.computer_import_tip);
    }

    private void stopServer() {
        // Clearing the flag first keeps the accept exception raised by close() from being logged.
        mRunning = false;
        if (mServerSocket != null) {
            try {
                // Closing the socket unblocks the pending accept in the loop thread.
                mServerSocket.close();
            } catch (IOException e) {
                // 已关闭
            }
            mServerSocket = null;
        }
        if (mExecutor != null) {
            // After shutdownNow the pool rejects new tasks, and acceptLoop then meets either a
            // null executor or a rejected execute.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /**
     * 本机的 IPv4 地址：优先 Wi-Fi（wlan）网卡，其次任一非回环网卡，都没有时为回环地址
     */
    private static String getLocalAddress() {
        String fallback = null;
        try {
            // Any exception while listing interfaces lands in the catch and leads to the loopback
            // fallback.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // A wlan address wins at once, while the first other IPv4 address is only
                        // kept as a fallback; e.g. interfaces rmnet0 then wlan0 yield the wlan0
                        // address.
                        if (nif.getName().startsWith("wlan")) {
                            return address.getHostAddress();
                        }
                        if (fallback == null) {
                            fallback = address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Read network interfaces error: " + e.getMessage());
        }
        return fallback != null ? fallback : InetAddress.getLoopbackAddress().getHostAddress();
    }

    private void acceptLoop() {
        // Captured once so the loop keeps using the socket it started with after stopServer nulls
        // the field.
        ServerSocket serverSocket = mServerSocket;
        while (mRunning && serverSocket != null && !serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                // Read again for each connection; after stopServer it is null, so the new socket
                // is closed and the loop ends.
                ExecutorService executor = mExecutor;
                if (executor == null) {
                    socket.close();
                    break;
                }
                try {
                    // Each connection runs on its own pool thread, so a slow upload does not hold
                    // up accept.
                    executor.execute(() -> handleConnection(socket));
                } catch (RuntimeException e) {
                    // execute throws RejectedExecutionException once the pool is shut down; no
                    // handler will own the socket, so it is closed here and the outer catch
                    // absorbs the error.
                    socket.close();
                    throw e;
                }
            } catch (Exception e) {
                // While running, an error is logged and the loop keeps accepting; after stop the
                // loop condition ends it.
                if (mRunning) {
                    Logger.error(TAG, "Accept error: " + e.getMessage());
                }
            }
        }
    }

    private void handleConnection(Socket socket) {
        try {
            // A 60-second read timeout ends connections whose client stops sending.
            socket.setSoTimeout(60 * 1000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // The request line and top-level headers are decoded as ISO-8859-1, one char per byte;
            // e.g. "POST /upload HTTP/1.1" splits into method POST and path /upload.
            String requestLine = readLine(in, StandardCharsets.ISO_8859_1);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            // A request line without a path, such as a bare GET, is treated as /.
            String path = parts.length > 1 ? parts[1] : "/";
            Map<String, String> headers = readHeaders(in, StandardCharsets.ISO_8859_1);
            // null means the header block went over the size cap or the stream ended before the
            // blank line.
            if (headers == null) {
                respond(out, 400, "Bad Request", page("请求无效", null));
                return;
            }
            // The form is served for /, any /?query and /index.html; anything that is neither that
            // nor a POST to /upload gets 404.
            if ("GET".equals(method) && ("/".equals(path) || path.startsWith("/?") || "/index.html".equals(path))) {
                respond(out, 200, "OK", uploadPage(null));
            } else if ("POST".equals(method) && path.startsWith("/upload")) {
                handleUpload(in, out, headers);
            } else {
                respond(out, 404, "Not Found", page("页面不存在", null));
            }
        } catch (Exception e) {
            Logger.error(TAG, "Handle request error: " + e.getMessage());
        } finally {
            // The socket is closed on every path, matching the Connection: close header each
            // response sends.
            try {
                socket.close();
            } catch (IOException e) {
                // 已关闭
            }
        }
    }

    private void handleUpload(InputStream in, OutputStream out, Map<String, String> headers) throws IOException {
        // readHeaders lowercased the names, so lookups use lowercase keys.
        String contentType = headers.get("content-type");
        String boundary = null;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (String param : contentType.split(";")) {
                String p = param.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    // Surrounding quotes are dropped, e.g. multipart/form-data; boundary="abc"
                    // gives abc.
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        long length = -1;
        try {
            // A missing or non-numeric Content-Length leaves -1, which is rejected below;
            // parseLong(null) throws and lands in the catch.
            length = Long.parseLong(headers.get("content-length"));
        } catch (Exception e) {
            // 缺少长度
        }
        if (TextUtils.isEmpty(boundary) || length < 0) {
            respond(out, 400, "Bad Request", uploadPage("请用页面上的表单上传文件"));
            return;
        }
        // All body reads go through this wrapper, so parsing never reads past Content-Length.
        InputStream body = new LimitedInputStream(in, length);
        List<String> saved = new ArrayList<>();
        List<String> rejected = new ArrayList<>();
        // Each part ends with CRLF plus --boundary, so that CRLF belongs to the delimiter and is
        // never written into a file.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // 正文以 "--boundary" 开头；把它当作前面有一个空行，统一按分隔符查找
        skipTo(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        while (true) {
            // After a delimiter, "--" marks the closing one and CRLF marks another part; anything
            // else, including end of data, stops parsing. With boundary XY: --XY is followed by
            // CRLF, so a part follows; the later CRLF--XY is followed by --, so parsing ends.
            int a = body.read();
            int b = body.read();
            if (a == '-' && b == '-') {
                break;
            }
            if (a != '\r' || b != '\n') {
                break;
            }
            // Part headers are decoded as UTF-8 so non-ASCII file names in Content-Disposition
            // stay readable.
            Map<String, String> partHeaders = readHeaders(body, StandardCharsets.UTF_8);
            if (partHeaders == null) {
                break;
            }
            String fileName = getFileName(partHeaders.get("content-disposition"));
            // Parts without a usable file name, such as plain form fields, are skipped to the next
            // delimiter and not reported.
            if (TextUtils.isEmpty(fileName)) {
                copyUntil(body, delimiter, null);
                continue;
            }
            if (!isBookFile(fileName)) {
                copyUntil(body, delimiter, null);
                rejected.add(fileName);
                continue;
            }
            // isBookFile guaranteed a dot in the name, which newImportFile relies on.
            File file = newImportFile(fileName);
            boolean complete;
            try (OutputStream fileOut = new FileOutputStream(file)) {
                // false when the body ended before the next delimiter, meaning the upload was cut
                // short.
                complete = copyUntil(body, delimiter, fileOut);
            } catch (IOException e) {
                // A write failure removes the partial file and aborts the request;
                // handleConnection logs it and no response is written.
                file.delete();
                throw e;
            }
            // A truncated part stops the loop because no delimiter follows it; an empty but
            // complete part is dropped and parsing continues.
            if (!complete || file.length() == 0) {
                file.delete();
                rejected.add(fileName);
                if (!complete) {
                    break;
                }
                continue;
            }
            // Only a complete, non-empty file reaches the shelf; saved records its final name,
            // which may carry a (n) suffix.
            BookInfo book = ShelfManager.createBookInfo(file);
            ShelfManager.getInstance().addBook(book);
            saved.add(file.getName());
            onImported(file.getName());
        }
        StringBuilder message = new StringBuilder();
        if (!saved.isEmpty()) {
            message.append("已加入书架：").append(TextUtils.join("、", saved));
        }
        if (!rejected.isEmpty()) {
            if (message.length() > 0) {
                message.append("；");
            }
            message.append("未导入（只支持 txt、epub 文件）：").append(TextUtils.join("、", rejected));
        }
        if (message.length() == 0) {
            message.append("没有收到文件");
        }
        // 200 when at least one file was saved, otherwise 400; either way the page repeats the
        // message and the import list.
        respond(out, saved.isEmpty() ? 400 : 200, saved.isEmpty() ? "Bad Request" : "OK", uploadPage(message.toString()));
    }

    private void onImported(final String name) {
        // Runs on a worker thread, so the view and toast updates are posted to the UI thread.
        mImported.add(name);
        runOnUiThread(() -> {
            if (mLogView != null) {
                String names;
                // Joining iterates the list, so it holds the list's lock against adds from
                // concurrent uploads.
                synchronized (mImported) {
                    names = TextUtils.join("\n", mImported);
                }
                mLogView.setText(getString(R.string.computer_import_received, names));
            }
            CommonUtils.showToast(getString(R.string.computer_import_added, name), false);
        });
    }

    private static boolean isBookFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // Case-insensitive, so a.TXT and b.Epub both qualify.
        return lower.endsWith(".txt") || lower.endsWith(".epub");
    }

    /**
     * 导入目录下的新文件；同名时在名称后加序号
     */
    private static File newImportFile(String fileName) throws IOException {
        // Files go to an import folder under the app storage root, created on first use.
        File dir = new File(CommonUtils.getStorageRoot() + StoragePaths.baseDir + "import/");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // For a.txt the base is a and the extension .txt; if a.txt and a(1).txt already exist, the
        // loop returns a(2).txt.
        int dot = fileName.lastIndexOf('.');
        String base = fileName.substring(0, dot);
        String ext = fileName.substring(dot);
        File file = new File(dir, fileName);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file;
    }

    /**
     * Content-Disposition 中的 filename，去掉路径部分；没有时为 null
     */
    private static String getFileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String param : disposition.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("filename=")) {
                String name = p.substring("filename=".length()).trim();
                // Quotes are removed only when the value starts and ends with one and has at least
                // two chars, so a lone quote stays and is replaced below.
                if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                    name = name.substring(1, name.length() - 1);
                }
                // Keeps what follows the last / or \, e.g. C:\books\a.txt gives a.txt; with
                // neither, lastIndexOf is -1 and the whole name stays.
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                // Control characters and :*?"<>| become underscores.
                name = name.replaceAll("[\\x00-\\x1f:*?\"<>|]", "_");
                // An empty name or one starting with a dot yields null, and the caller skips that
                // part.
                return name.startsWith(".") || name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    private static String readLine(InputStream in, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time so nothing past the line ending is consumed, since the body
        // follows directly after the headers.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            // A CR anywhere in the line is dropped, so both CRLF and bare LF endings work.
            if (c != '\r') {
                line.write(c);
            }
            // Returns null as soon as the line passes the cap, leaving the rest of that line
            // unread.
            if (line.size() > MAX_HEADER_BYTES) {
                return null;
            }
        }
        // At end of data, null only when nothing was read; a last line without a newline is still
        // returned.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), charset);
    }

    /**
     * 读到空行为止的头部，名称转为小写；过长或不完整时为 null
     */
    private static Map<String, String> readHeaders(InputStream in, java.nio.charset.Charset charset) throws IOException {
        Map<String, String> headers = new HashMap<>();
        int total = 0;
        while (true) {
            String line = readLine(in, charset);
            if (line == null) {
                return null;
            }
            if (line.isEmpty()) {
                return headers;
            }
            // Counts chars of each line without its line ending, summed over the whole block.
            total += line.length();
            if (total > MAX_HEADER_BYTES) {
                return null;
            }
            int colon = line.indexOf(':');
            // Lines without a colon or starting with one are ignored, and a repeated name keeps
            // its last value.
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
    }

    private static void skipTo(InputStream in, byte[] marker) throws IOException {
        // Discards data up to and including the marker.
        copyUntil(in, marker, null);
    }

    /**
     * 把数据写到 out（可为 null，即丢弃），直到读到 delimiter；找到分隔符时为 true，数据先结束时为 false
     */
    private static boolean copyUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException {
        // fail[i] is the length of the longest proper prefix of delimiter that is also a suffix of
        // delimiter[0..i], as in Knuth-Morris-Pratt, so input bytes never need to be read twice.
        int[] fail = new int[delimiter.length];
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[i] != delimiter[k]) {
                k = fail[k - 1];
            }
            if (delimiter[i] == delimiter[k]) {
                k++;
            }
            fail[i] = k;
        }
        // With no output the bytes go to a sink that ignores them, so the same loop serves both
        // copying and skipping.
        OutputStream sink = out != null ? out : new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
            }
        };
        int j = 0;
        int b;
        while ((b = in.read()) != -1) {
            // On a mismatch, the held bytes that can no longer start the delimiter are written out
            // and j falls back to the next shorter match. With delimiter CR LF - - B and input CR
            // LF - x: j reaches 3, fail[2] is 0, so CR LF - is written, j becomes 0, and x is then
            // written.
            while (j > 0 && (byte) b != delimiter[j]) {
                int k = fail[j - 1];
                sink.write(delimiter, 0, j - k);
                j = k;
            }
            // The cast turns the 0..255 value from read() into a signed byte so it can equal the
            // delimiter bytes.
            if ((byte) b == delimiter[j]) {
                j++;
                if (j == delimiter.length) {
                    // Delimiter bytes are never written, and reading stops right after them,
                    // leaving what follows for the caller.
                    return true;
                }
            } else {
                sink.write(b);
            }
        }
        // At end of data a pending partial match was real content, so it is flushed before
        // returning false.
        sink.write(delimiter, 0, j);
        return false;
    }

    private String uploadPage(String message) {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(message)) {
            // The message is escaped, as are the listed file names below, before going into the
            // page.
            body.append("<p>").append(escape(message)).append("</p>");
        }
        body.append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">")
                .append("<input type=\"file\" name=\"file\" accept=\".txt,.epub\" multiple> ")
                .append("<input type=\"submit\" value=\"上传\"></form>")
                .append("<p>支持 txt、epub 格式，上传后自动加入书架。</p>");
        List<String> imported;
        synchronized (mImported) {
            // Copied under the list's lock so iteration cannot race with onImported on another
            // thread.
            imported = new ArrayList<>(mImported);
        }
        if (!imported.isEmpty()) {
            body.append("<h3>已导入</h3><ul>");
            for (String name : imported) {
                body.append("<li>").append(escape(name)).append("</li>");
            }
            body.append("</ul>");
        }
        return page(getString(R.string.computer_import_title), body.toString());
    }

    private static String page(String title, String body) {
        // body is inserted as given, so callers pass markup built from escaped parts.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + "<h2>" + escape(title) + "</h2>" + (body == null ? "" : body) + "</body></html>";
    }

    private static String escape(String text) {
        // & is replaced first so the entities added afterwards are not escaped again; e.g. a<b&c
        // becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void respond(OutputStream out, int code, String reason, String html) throws IOException {
        // Content-Length counts UTF-8 bytes, not chars, because CJK characters take three bytes
        // each.
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: text/html; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * 只读出请求正文长度的数据
     */
    private static class LimitedInputStream extends InputStream {
        private final InputStream mIn;
        private long mRemaining;

        LimitedInputStream(InputStream in, long length) {
            mIn = in;
            mRemaining = length;
        }

        @Override
        public int read() throws IOException {
            // Stops at the declared length even if more data follows; only the single-byte read is
            // overridden, and InputStream's bulk reads are built on it, so they obey the limit
            // too.
            if (mRemaining <= 0) {
                return -1;
            }
            int b = mIn.read();
            if (b != -1) {
                // At an early end of data the count is left unchanged and -1 is passed through.
                mRemaining--;
            }
            return b;
        }
    }
}
