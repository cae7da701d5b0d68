/*
 * Runs an HTTP server that serves one connection at a time on a background thread: start binds a
 * socket and launches the accept loop, and each accepted socket is read and answered by handle and
 * then closed. An upload is first spooled whole into a hidden temp file in the download folder.
 * The file name and content are then cut out of that copy, and the result is hashed and put on the
 * shelf. The running flag is shared between the caller's thread, which sets it in start and stop,
 * and the accept thread, which checks it between connections and before reporting an accept error.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.AppConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The small web server a computer's browser sends books to over Wi-Fi: GET gives an upload form,
 * POST /upload takes one file (multipart form), keeps it in the download folder and puts it on
 * the shelf. Progress and results go to the WifiServerListener; answers come from the server's
 * own thread.
 */
public class SimpleWebServer {

    /**
     * Request lines, headers, form parts and replies are all decoded and encoded as UTF-8, so byte
     * offsets computed from strings assume that encoding.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String ipAddress;
    private final ShelfDao shelfDao;
    private final BookDao bookDao;
    private final WifiServerListener listener;
    private final String uniqueId;
    private final Context context;

    private ServerSocket serverSocket;
    private Thread acceptThread;
    /**
     * Volatile because it is written on the caller's thread and read by the accept thread.
     */
    private volatile boolean running;

    public SimpleWebServer(String ipAddress, ShelfDao shelfDao, BookDao bookDao, WifiServerListener listener,
                           String uniqueId, Context context) {
        this.ipAddress = ipAddress;
        this.shelfDao = shelfDao;
        this.bookDao = bookDao;
        this.listener = listener;
        this.uniqueId = uniqueId;
        this.context = context.getApplicationContext();
    }

    public boolean isRunning() {
        return running;
    }

    /** Opens the server on a free port of the Wi-Fi address and tells the listener the port. */
    public void start() throws IOException {
        if (running) {
            return;
        }
        // Port 0 lets the system choose a free port, reported below through getLocalPort; up to 8
        // connections can wait, and a null address binds every local interface.
        serverSocket = new ServerSocket(0, 8, ipAddress != null ? InetAddress.getByName(ipAddress) : null);
        // Set before the thread starts so the loop's first check already sees true.
        running = true;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "book-upload-server");
        acceptThread.start();
        listener.onPortReady(serverSocket.getLocalPort());
    }

    public void stop() {
        // Cleared before the socket closes, so the accept call that fails on the closed socket is
        // not reported as an upload failure.
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        listener.onIdle();
    }

    /** Stops the server for good. */
    public void shutdown() {
        stop();
        if (acceptThread != null) {
            acceptThread.interrupt();
            // Dropping the reference lets a later start create a new thread alongside its new
            // socket.
            acceptThread = null;
        }
    }

    private void acceptLoop() {
        // Captured once, so the loop keeps using the socket it started with even after stop sets
        // the field to null.
        ServerSocket server = serverSocket;
        while (running && server != null) {
            Socket socket = null;
            try {
                // Connections are served one after another on this thread, so a long upload holds
                // back every other request until it ends.
                socket = server.accept();
                handle(socket);
            } catch (IOException e) {
                if (running) {
                    listener.onUploadFailed(e, e.getMessage());
                }
            } finally {
                if (socket != null) {
                    try {
                        // Closed after every request, which matches the Connection: close header
                        // that each reply carries.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        // A connection that closes before sending anything yields null and gets no reply.
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        String line;
        // Headers end at the first empty line; names are trimmed and lowercased so later lookups
        // use keys such as content-length, and a repeated header keeps its last value.
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        String[] parts = requestLine.split(" ");
        // Only a POST to a path starting with /upload takes a file; every other request, including
        // a request line with a single word, gets the upload form.
        if (parts.length >= 2 && "POST".equals(parts[0]) && parts[1].startsWith("/upload")) {
            receiveUpload(in, out, headers);
        } else {
            reply(out, "200 OK", "<html><head><meta charset=\"utf-8\"></head><body>"
                    + "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
                    + "<input type=\"file\" name=\"file\"/><input type=\"submit\"/></form></body></html>");
        }
    }

    private void receiveUpload(InputStream in, OutputStream out, Map<String, String> headers) throws IOException {
        // A missing or unparsable Content-Length gives -1, which the check below rejects along
        // with zero.
        long length = parseLong(headers.get("content-length"));
        String contentType = headers.get("content-type");
        int b = contentType != null ? contentType.indexOf("boundary=") : -1;
        if (length <= 0 || b < 0) {
            reply(out, "400 Bad Request", "no file");
            return;
        }
        // Quotes are stripped, so boundary="abc" and boundary=abc both give abc.
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        listener.onUploadStart(length);

        File dir = AppConfig.DOWNLOAD_DIR != null ? AppConfig.DOWNLOAD_DIR : context.getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The whole request body, multipart framing included, is spooled here first; the leading
        // dot hides the file, and the finally block deletes it on every path, including the 415
        // return.
        File body = new File(dir, ".upload_" + System.currentTimeMillis());
        try {
            copy(in, body, length);
            String fileName = partFileName(body);
            // The name comes from the first 8 KB of the spooled body; a form without a filename
            // attribute there fails as an IOException and gets the 500 reply.
            if (fileName == null) {
                throw new IOException("no file in the form");
            }
            listener.onFileStatus(fileName);
            int bookType = bookTypeOf(fileName);
            if (bookType < 0) {
                listener.onUploadFailed(new IOException("unsupported file"), fileName);
                reply(out, "415 Unsupported Media Type", "unsupported file");
                return;
            }
            // Keeps only the name after the last separator; an existing file of that name in dir
            // is overwritten by the copy.
            File target = new File(dir, new File(fileName).getName());
            extractPart(body, target, boundary);
            addToShelf(target, bookType);
            listener.onUploadSuccess(target.getName());
            reply(out, "200 OK", "ok");
        } catch (IOException e) {
            listener.onUploadFailed(e, e.getMessage());
            reply(out, "500 Internal Server Error", "failed");
        } finally {
            body.delete();
        }
    }

    private void copy(InputStream in, File target, long length) throws IOException {
        FileOutputStream fos = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[16 * 1024];
            long loaded = 0;
            // Reads exactly length bytes and no more, since the connection stays open after the
            // body; a stream that ends early throws. For a length of 40000, reads of up to 16384
            // bytes might give 16384, 16384 and 7232, with progress reported after each.
            while (loaded < length) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - loaded));
                if (n < 0) {
                    throw new IOException("upload cut short");
                }
                fos.write(buffer, 0, n);
                loaded += n;
                listener.onUploadProgress(loaded, length);
            }
        } finally {
            fos.close();
        }
    }

    /** The file name of the form's file part (its Content-Disposition header). */
    private static String partFileName(File body) throws IOException {
        String head = readHead(body);
        int i = head.indexOf("filename=\"");
        if (i < 0) {
            return null;
        }
        // Offset i + 10 skips the 10 characters of filename=" itself; for filename="a.pdf" this
        // returns a.pdf, and a missing closing quote gives null.
        int end = head.indexOf('"', i + 10);
        return end > i ? head.substring(i + 10, end) : null;
    }

    /** Copies the part's content: from after its headers to before the closing boundary. */
    private static void extractPart(File body, File target, String boundary) throws IOException {
        String head = readHead(body);
        int headerEnd = head.indexOf("\r\n\r\n");
        if (headerEnd < 0) {
            throw new IOException("bad form");
        }
        // The header byte count comes from re-encoding the decoded text, which matches the file's
        // bytes when the part headers are UTF-8; the opening boundary line falls inside this span.
        long start = head.substring(0, headerEnd + 4).getBytes(UTF8).length;
        // The closing delimiter is CRLF, two dashes and the boundary; its CRLF belongs to the
        // delimiter and not to the file, so the content ends where the delimiter starts.
        long end = lastIndexOf(body, ("\r\n--" + boundary).getBytes(UTF8));
        if (end < start) {
            throw new IOException("bad form");
        }
        RandomAccessFile raf = new RandomAccessFile(body, "r");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(target);
            raf.seek(start);
            byte[] buffer = new byte[16 * 1024];
            long left = end - start;
            while (left > 0) {
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    // An early end of the spooled file stops the copy instead of failing, keeping
                    // what was already written.
                    break;
                }
                fos.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            raf.close();
            if (fos != null) {
                fos.close();
            }
        }
    }

    private static String readHead(File body) throws IOException {
        FileInputStream fis = new FileInputStream(body);
        try {
            byte[] buffer = new byte[8192];
            // A single read of at most 8 KB, so only part headers that fit inside that first read
            // are seen; a short read gives a shorter head.
            int n = fis.read(buffer);
            return n > 0 ? new String(buffer, 0, n, UTF8) : "";
        } finally {
            fis.close();
        }
    }

    /** Where the pattern last starts in the file's last 64 KB, or -1. */
    private static long lastIndexOf(File file, byte[] pattern) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // Only the last 64 KB are searched, since the closing delimiter sits near the end; a
            // 100000-byte file is searched from offset 34464, and a file under 64 KB from 0.
            long from = Math.max(0, raf.length() - 64 * 1024);
            byte[] tail = new byte[(int) (raf.length() - from)];
            raf.seek(from);
            raf.readFully(tail);
            // Scanning backwards returns the last match, so a boundary-like run that appears
            // earlier inside the file content is passed over.
            for (int i = tail.length - pattern.length; i >= 0; i--) {
                int j = 0;
                while (j < pattern.length && tail[i + j] == pattern[j]) {
                    j++;
                }
                if (j == pattern.length) {
                    return from + i;
                }
            }
            return -1;
        } finally {
            raf.close();
        }
    }

    /** The book type (index in Book.exts) of a book file the shelf can read, or -1. */
    private static int bookTypeOf(String fileName) {
        String lower = fileName.toLowerCase(Locale.US);
        String[] exts = Book.exts;
        for (int i = 0; i < exts.length; i++) {
            // The first extension in Book.exts that matches decides, so the array's order matters
            // when one extension is a suffix of another.
            if (lower.endsWith(exts[i])) {
                return i;
            }
        }
        return -1;
    }

    private void addToShelf(File file, int bookType) throws IOException {
        Book book = new Book();
        book.ssid = md5(file);
        book.bookType = bookType;
        book.bookPath = file.getAbsolutePath();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        book.title = dot > 0 ? name.substring(0, dot) : name;
        book.md5 = book.ssid;
        book.completed = 1;
        // A new book is inserted; a book already on the shelf is updated only if it also has a
        // book record, and otherwise it is left as it was.
        if (!shelfDao.isExist(book.ssid)) {
            shelfDao.insert(book);
        } else if (bookDao.exist(book.ssid)) {
            bookDao.update(book);
        }
    }

    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = fis.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                fis.close();
            }
            // BigInteger with sign 1 reads the digest as a positive number, and %032x pads with
            // zeros on the left, so a digest starting with a zero byte still gives 32 hex digits.
            return String.format(Locale.US, "%032x", new BigInteger(1, digest.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            // Carriage returns are dropped anywhere in the line, so lines ending in CRLF and in
            // bare LF both work.
            if (c != '\r') {
                line.write(c);
            }
        }
        // Null only when the stream ends with nothing read; a blank line gives an empty string,
        // which ends the header loop in handle.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), UTF8);
    }

    private static long parseLong(String value) {
        try {
            return value != null ? Long.parseLong(value.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void reply(OutputStream out, String status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        // Content-Length counts the encoded bytes, not the characters, so non-ASCII text in the
        // body is sized correctly.
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(UTF8));
        out.write(bytes);
        out.flush();
    }
}
