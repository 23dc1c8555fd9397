/*
 * Downloads an HLS video into one folder per media id and serves that folder to a player over
 * loopback HTTP. proxyHLSVideo(url, ...) starts a Download thread. That thread fetches the
 * playlist, following the first variant of a master playlist, and writes a rewritten local
 * playlist plus a sources list. It then reports the local URL, fetches each missing file into a
 * .part file, and renames that file once it is complete. The downloads map ties each media id to
 * its one running thread: pause removes and flags it, and a thread reports its end only while it
 * is still the mapped one. getProgress reads the sources list against the files on disk, and serve
 * waits for files that a running download has yet to produce.
 */
package com.dalnorix.mobile.libhlscache;

import com.dalnorix.mobile.libhlscache.bean.CacheVideoConfig;
import com.dalnorix.mobile.libhlscache.bean.OnResultListener;
import com.dalnorix.mobile.libhlscache.bean.Progress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offline cache for HLS videos. Each video (by media id) is downloaded into its own folder under
 * the cache directory: the playlist, rewritten to name the local files, its segments and keys.
 * A small HTTP server on the loopback address serves the folders, so a player plays a cached
 * video through {@link #proxyHLSVideo(String)}, also while it is still downloading.
 */
public class HLSCache {

    /**
     * Called on the download thread; onSuccess comes once the local playlist is written, before
     * any segment is fetched.
     */
    public interface ProxyHLSVideoCallback {
        /** The playlist is in place and the segments are downloading. */
        void onSuccess(String localUrl, int[] bandWidths);

        /**
         * Called only when the playlist step fails and the download was not paused; failures while
         * fetching segments go to the OnResultListener instances instead.
         */
        void onFail(Exception e);
    }

    /**
     * Name of the rewritten playlist inside each video folder; the URL built by
     * proxyHLSVideo(mediaId) points at it.
     */
    private static final String PLAYLIST = "index.m3u8";
    /** One line per file the playlist names: local name, a space, its source URL. */
    private static final String SOURCES = "sources.txt";
    /**
     * Suffix of a file still being fetched; a file is renamed to its bare name only after a fetch
     * that was not cancelled, so an existing bare name means a finished file.
     */
    private static final String PART = ".part";
    /**
     * Reads the bandwidth attribute of a stream-info line; a line without one is reported as 0.
     */
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    /**
     * Captures the quoted URI of a key line, so that this exact span can be replaced by a local
     * key file name.
     */
    private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]+)\"");

    /**
     * Root of all video folders; each media id gets one child folder named by folderName.
     */
    private final File dir;
    /**
     * Copy-on-write, so download threads can iterate over it while listeners are added from
     * another thread.
     */
    private final List<OnResultListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one Download per media id; threads remove themselves with remove(key, value),
     * so a paused or replaced thread cannot remove or report for its successor.
     */
    private final ConcurrentHashMap<String, Download> downloads = new ConcurrentHashMap<>();
    /**
     * Created lazily by port() and then kept for the life of this object.
     */
    private ServerSocket server;

    public HLSCache(String dir) {
        this.dir = new File(dir);
    }

    public void addResultListener(OnResultListener listener) {
        listeners.add(listener);
    }

    /** Starts, or resumes, downloading the video at url; files already complete are kept. */
    public void proxyHLSVideo(String url, String mediaId, CacheVideoConfig config, ProxyHLSVideoCallback callback) {
        // Any earlier thread for the same id is flagged and unmapped first, so it will no longer
        // report and the new thread becomes the only one that can.
        pause(mediaId);
        Download download = new Download(url, mediaId, callback);
        downloads.put(mediaId, download);
        download.start();
    }

    /** The local address of a cached video's playlist. */
    public String proxyHLSVideo(String mediaId) {
        // Calling port() starts the loopback server if needed, so the URL works even before any
        // download. The id is sanitised the same way as the folder name, so "a/b c" becomes
        // "a_b_c".
        return "http://127.0.0.1:" + port() + "/" + folderName(mediaId) + "/" + PLAYLIST;
    }

    /** A video that was never started (null media id) has nothing to pause. */
    public void pause(String mediaId) {
        // Removing the entry before setting the flag means that the thread, when it ends, finds
        // itself unmapped and stays silent. The flag is checked between buffers in fetch and after
        // each file, so the thread stops at the next such point.
        Download download = mediaId == null ? null : downloads.remove(mediaId);
        if (download != null) {
            download.cancelled = true;
            download.interrupt();
        }
    }

    /** Null while nothing of the video is known. */
    public Progress getProgress(String mediaId) {
        if (mediaId == null) {
            return null;
        }
        // The sources list is written only after the playlist was fetched, so while it is missing
        // or unreadable nothing is known and null is returned.
        File folder = folder(mediaId);
        List<String[]> sources;
        try {
            sources = readSources(folder);
        } catch (IOException e) {
            return null;
        }
        // Finished files count with their full size; unfinished ones add the bytes of their .part
        // file so far, and a file not yet started adds 0 because length() of a missing file is 0.
        long done = 0, partial = 0;
        int doneCount = 0;
        for (String[] source : sources) {
            File file = new File(folder, source[0]);
            if (file.exists()) {
                done += file.length();
                doneCount++;
            } else {
                partial += new File(folder, source[0] + PART).length();
            }
        }
        // The total is extrapolated from the average finished file: 3 of 10 files done with 30 MB
        // gives 30 * 10 / 3 = 100 MB. With none done the total is 0, and key files count among the
        // files.
        long total = doneCount == 0 ? 0 : done * sources.size() / doneCount;
        // With no file finished, the total is 0 while the downloaded figure already counts .part
        // bytes.
        return new Progress(total, done + partial);
    }

    public void deleteCache(String mediaId) {
        if (mediaId == null) {
            return;
        }
        // Pausing first takes the running download out of the map, so it no longer reports a
        // result or counts as filling this folder.
        pause(mediaId);
        delete(folder(mediaId));
    }

    private File folder(String mediaId) {
        return new File(dir, folderName(mediaId));
    }

    /**
     * Keeps letters, digits, dot, underscore and hyphen, and turns every other character into an
     * underscore.
     */
    private static String folderName(String mediaId) {
        return mediaId.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Depth-first: children are removed before their directory, since only an empty directory can
     * be deleted; for a plain file listFiles gives null and just the file is deleted.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Splits each line at its first space, so the URL part keeps any later spaces; lines with no
     * space, or starting with one, are skipped, and a missing sources file throws.
     */
    private static List<String[]> readSources(File folder) throws IOException {
        List<String[]> sources = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(folder, SOURCES)), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int space = line.indexOf(' ');
                if (space > 0) {
                    sources.add(new String[]{line.substring(0, space), line.substring(space + 1)});
                }
            }
        } finally {
            reader.close();
        }
        return sources;
    }

    /**
     * Runs on the download thread that ends; each listener gets exactly one of the two calls.
     */
    private void notifyResult(String mediaId, Exception e) {
        for (OnResultListener listener : listeners) {
            if (e == null) {
                listener.onDownloadFinish(mediaId);
            } else {
                listener.onDownloadError(mediaId, e);
            }
        }
    }

    /**
     * One thread per started download; preparePlaylist runs first, then the files it listed are
     * fetched in playlist order.
     */
    private class Download extends Thread {
        private final String url;
        private final String mediaId;
        private final ProxyHLSVideoCallback callback;
        /**
         * Volatile because pause sets it from another thread while fetch and run poll it.
         */
        private volatile boolean cancelled;

        Download(String url, String mediaId, ProxyHLSVideoCallback callback) {
            this.url = url;
            this.mediaId = mediaId;
            this.callback = callback;
        }

        @Override
        public void run() {
            File folder = folder(mediaId);
            List<String[]> sources;
            try {
                sources = preparePlaylist(folder);
            } catch (Exception e) {
                // A paused download fails silently; otherwise it removes only its own map entry
                // and tells the caller's callback.
                if (!cancelled) {
                    downloads.remove(mediaId, this);
                    callback.onFail(e);
                }
                return;
            }
            try {
                for (String[] source : sources) {
                    File file = new File(folder, source[0]);
                    // Files finished in an earlier run are skipped, so starting the same video
                    // again resumes file by file.
                    if (!file.exists()) {
                        File part = new File(folder, source[0] + PART);
                        // Opening without append truncates any .part left by an earlier run, so
                        // each file is always fetched from its first byte.
                        OutputStream out = new FileOutputStream(part);
                        try {
                            fetch(source[1], out);
                        } finally {
                            out.close();
                        }
                        // fetch returns without error when cancelled, so the partial file must not
                        // be renamed into a finished one here.
                        if (cancelled) {
                            return;
                        }
                        if (!part.renameTo(file)) {
                            throw new IOException("cannot write " + file);
                        }
                    }
                }
                // Success is reported only while this thread is still the mapped download; a
                // paused or replaced thread removes nothing and stays silent.
                if (downloads.remove(mediaId, this)) {
                    notifyResult(mediaId, null);
                }
            } catch (Exception e) {
                // Errors that follow a pause are dropped in the same way.
                if (!cancelled && downloads.remove(mediaId, this)) {
                    notifyResult(mediaId, e);
                }
            }
        }

        /** Writes the local playlist and the list of files to fetch, then tells the caller. */
        private List<String[]> preparePlaylist(File folder) throws IOException {
            // Starts from the given URL; for a master playlist it is replaced by the chosen
            // variant, which then becomes the base for relative URLs below.
            String playlistUrl = url;
            String text = fetchText(playlistUrl);
            List<Integer> bandWidths = new ArrayList<>();
            if (text.contains("#EXT-X-STREAM-INF")) {
                String variant = null;
                boolean streamInf = false;
                // Every variant's bandwidth is collected for the callback, but only the URI after
                // the first stream-info line is kept; the flag pairs each stream-info tag with the
                // next non-comment line.
                for (String line : text.split("\r?\n")) {
                    line = line.trim();
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        Matcher m = BANDWIDTH.matcher(line);
                        bandWidths.add(m.find() ? Integer.parseInt(m.group(1)) : 0);
                        streamInf = true;
                    } else if (streamInf && !line.isEmpty() && !line.startsWith("#")) {
                        if (variant == null) {
                            variant = new URL(new URL(playlistUrl), line).toString();
                        }
                        streamInf = false;
                    }
                }
                if (variant == null) {
                    throw new IOException("no stream in " + playlistUrl);
                }
                playlistUrl = variant;
                text = fetchText(playlistUrl);
            }

            // Checked before the folder is created, so a download paused during the fetches
            // creates no folder.
            if (cancelled) {
                throw new IOException("download stopped");
            }
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            // Segment and key URIs resolve against the media playlist's own URL, not the master's.
            URL base = new URL(playlistUrl);
            List<String[]> sources = new ArrayList<>();
            StringBuilder local = new StringBuilder();
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                // Key lines keep all their attributes; only the URI value is swapped for a local
                // name, so the player fetches the key from the loopback server as well.
                if (line.startsWith("#EXT-X-KEY")) {
                    Matcher m = KEY_URI.matcher(line);
                    if (m.find()) {
                        // Names use the running count of sources, so keys and segments share one
                        // sequence: a key followed by two segments gives k0.key, s1.ts, s2.ts.
                        String name = "k" + sources.size() + ".key";
                        sources.add(new String[]{name, new URL(base, m.group(1)).toString()});
                        line = line.substring(0, m.start(1)) + name + line.substring(m.end(1));
                    }
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    String name = "s" + sources.size() + ".ts";
                    sources.add(new String[]{name, new URL(base, line).toString()});
                    line = name;
                }
                local.append(line).append('\n');
            }
            StringBuilder list = new StringBuilder();
            for (String[] source : sources) {
                list.append(source[0]).append(' ').append(source[1]).append('\n');
            }
            // The sources list is written before the playlist, so a folder that has a playlist
            // also has the list that getProgress reads.
            writeText(new File(folder, SOURCES), list.toString());
            writeText(new File(folder, PLAYLIST), local.toString());

            int[] bands = new int[bandWidths.size()];
            for (int i = 0; i < bands.length; i++) {
                bands[i] = bandWidths.get(i);
            }
            // The caller hears of success here, before any segment is fetched; requests for
            // segments not yet on disk are held by serve until they appear.
            callback.onSuccess(proxyHLSVideo(mediaId), bands);
            return sources;
        }

        /**
         * A pause during the fetch leaves a cut-off body, so it becomes an error instead of being
         * parsed.
         */
        private String fetchText(String from) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            fetch(from, out);
            if (cancelled) {
                throw new IOException("download stopped");
            }
            return out.toString("UTF-8");
        }

        /**
         * Any status other than 200 fails the file; reading stops quietly when cancelled, so
         * callers check the flag themselves.
         */
        private void fetch(String from, OutputStream out) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(from).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + from);
                }
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[16 * 1024];
                int n;
                while (!cancelled && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * Overwrites the file and encodes the text as UTF-8.
     */
    private static void writeText(File file, String text) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /** Starts the loopback server on first use. */
    private synchronized int port() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException("no local port for the cache server", e);
            }
            Thread accept = new Thread("HLSCache server") {
                @Override
                public void run() {
                    // Accepts until accept throws; each connection gets its own daemon thread, so
                    // one waiting request does not hold up the others.
                    while (true) {
                        try {
                            final Socket socket = server.accept();
                            Thread serve = new Thread() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            };
                            serve.setDaemon(true);
                            serve.start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            };
            // Daemon threads do not keep the process alive.
            accept.setDaemon(true);
            accept.start();
        }
        return server.getLocalPort();
    }

    /** Whether a running download fills the folder. */
    private boolean downloading(File folder) {
        // Compares by File.equals, that is by path, against the folder that each running media id
        // writes to.
        for (String mediaId : downloads.keySet()) {
            if (folder(mediaId).equals(folder)) {
                return true;
            }
        }
        return false;
    }

    /** Answers one GET with a file from a video's folder. */
    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Only the request line is used, for example "GET /vid/s3.ts HTTP/1.1"; the headers
            // are read up to the blank line and dropped, so every request gets the whole file.
            String request = reader.readLine();
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = request == null ? new String[0] : request.split(" ");
            // The query string is cut off; a request line without a path gives an empty path,
            // which names dir itself and so gets 404.
            String path = parts.length > 1 ? parts[1].split("\\?")[0] : "";
            // new File(dir, "/vid/s3.ts") joins as dir/vid/s3.ts, so the parent of a requested
            // file equals folder(mediaId) for the same sanitised name.
            File file = new File(dir, path);
            // a file that a running download has yet to reach is waited for
            while (!path.contains("..") && !file.isFile() && downloading(file.getParentFile())) {
                // Polls every 100 ms until the file appears or its download leaves the map, with
                // no time limit of its own.
                Thread.sleep(100);
            }
            // Paths containing ".." and anything that is not a regular file get a 404.
            if (path.contains("..") || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            } else {
                // The content type follows the extension alone: playlist, TS segment, and
                // octet-stream for everything else, such as key files.
                String type = path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : path.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
                // Content-Length is the file size at this moment, and Connection: close matches
                // closing the socket after one response.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + file.length()
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                // A HEAD request gets the headers only.
                if (!"HEAD".equals(parts[0])) {
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            out.flush();
        } catch (IOException | InterruptedException e) {
            // the player went away
        } finally {
            try {
                // Always closed, since each connection carries a single request.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
