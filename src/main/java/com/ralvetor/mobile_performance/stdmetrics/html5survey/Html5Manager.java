/*
 * Downloads HTML5 survey bundles over HTTPS, unpacks them into the app's private "html5"
 * directory, and builds intents that launch cached surveys. One shared instance keeps the resource
 * database and the instance tracker in static fields. registerResource puts URLs on a blocking
 * queue. A background CacheThread, started by startup() and interrupted by shutDown(), takes each
 * URL, fetches it, unzips the reply and records the resulting directory. newSurveyIntent reads
 * that record, asks the tracker for an instance token, and returns an intent only when the
 * instance passes its chance check.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.Context;
import android.content.Intent;

import com.ralvetor.mobile_performance.client.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Html5Manager {
    private static final String LOG_TAG = "IQAgent";
    private Context mContext;

    /**
     * Set once by the first getInstance call and shared by every caller afterwards; any method
     * that uses them needs getInstance to have run first.
     */
    private static Html5Manager sInstance = null;
    private static Html5ResourceDb sResource = null;
    private static Html5InstanceTracker sTracker = null;

    private static CacheThread sCacheThread = null;
    /**
     * Shared between registerResource, which adds URLs, and the cache thread, which takes them; it
     * has no capacity bound, so put waits only if it already holds Integer.MAX_VALUE entries.
     */
    private static final LinkedBlockingQueue<String> sCacheRequest = new LinkedBlockingQueue<String>();

    private Html5Manager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call builds the manager, database and tracker; later calls return the same
     * object and ignore the context they pass.
     */
    public synchronized static Html5Manager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Html5Manager(context);
            sResource = new Html5ResourceDb(context);
            sTracker = Html5InstanceTracker.getInstance(context);
        }
        return sInstance;
    }

    public synchronized void unregisterResources() {
        Log.d(LOG_TAG, "Html5 Removing old resources");
        // Tracker entries go first, then database records, then the files on disk, so no record is
        // left pointing at a directory that is already gone.
        sTracker.deleteEverything();
        sResource.removeAllDirectories();
        Html5Manager.recursiveDelete(mContext.getDir("html5", Context.MODE_PRIVATE));
        Log.d(LOG_TAG, "Html5 Resource removal complete");
    }

    public synchronized void registerResource(String url) {
        Log.d(LOG_TAG, "Html5Manager register request for:" + url);
        // Once the cache thread has taken a URL it is no longer in the queue, so this check only
        // skips requests that are still waiting.
        if (sCacheRequest.contains(url)) {
            Log.d(LOG_TAG, "Html5 resource " + url + " already queued for Caching");
        } else if (sResource.getDirectory(url) != null) {
            Log.d(LOG_TAG, "Html5 resource " + url + " previously stored");
        } else {
            try {
                // A finished extraction directory on disk also counts as cached, even when the
                // database holds no record for it.
                if (!urlCacheLocation(url).exists()) {
                    Log.d(LOG_TAG, "Sending Cache request for " + url);
                    sCacheRequest.put(url);
                }
            } catch (InterruptedException ie) {
                Log.d(LOG_TAG, "Cache request for " + url + " interrupted", ie);
            }
        }
    }

    private File urlCacheLocation(String url) {
        File cacheDir = mContext.getDir("html5", Context.MODE_PRIVATE);
        // The folder name is the URL's hashCode in hex: a hash of 255 gives "ff" and a hash of -1
        // gives "ffffffff", so any two URLs with equal hashCodes map to the same folder.
        return new File(cacheDir, Integer.toHexString(url.hashCode()));
    }

    private static void startCacheThread() {
        // The inner class needs an enclosing instance, so getInstance must have run first; each
        // call creates a new thread and overwrites the stored reference.
        sCacheThread = sInstance.new CacheThread();
        sCacheThread.start();
    }

    private static void stopCacheThread() {
        if (sCacheThread == null)
            throw new RuntimeException("stopCacheThread called without startCacheThread()");
        // The interrupt makes the blocking take() in run throw, which ends the thread and clears
        // the queue.
        sCacheThread.interrupt();
    }

    public synchronized void startup() {
        startCacheThread();
    }

    public synchronized void shutDown() {
        Log.d(LOG_TAG, "Shutting down Html5 cache thread");
        stopCacheThread();
    }

    protected static void renameToWithException(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            throw new IOException("Directory rename failure:" + from.getPath());
        }
    }

    protected static void mkdirsWithException(File dir) throws IOException {
        if (!dir.mkdirs())
            throw new IOException("Directory creation failure:" + dir.getPath());
    }

    protected static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException oops) {
                Log.d(LOG_TAG, "Html5 close failed", oops);
            }
        }
    }

    private static File entryFile(File baseDir, String name) throws IOException {
        File f = new File(baseDir, name);
        // The separator is appended so that a sibling path such as "x-temp2" does not match a base
        // of "x-temp". Canonical paths resolve "..", so an entry named "../a" lands outside the
        // base and is rejected.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(basePath))
            throw new IOException("Zip entry outside target directory:" + name);
        return f;
    }

    protected static void recursiveDelete(File path) {
        if (path.exists()) {
            if (path.isDirectory()) {
                // Children are removed before their parent because File.delete fails on a
                // directory that is not empty.
                for (File f : path.listFiles())
                    recursiveDelete(f);
            }
            if (!path.delete())
                Log.d(LOG_TAG, "Html5 cleanup failed on:" + path.toString());
        }
    }

    public Intent newSurveyIntent(String url) {
        Intent result = null;
        String location = sResource.getDirectory(url);
        long token = sTracker.newInstance(location, url);
        // -2L: no instance created, the survey is not cached
        if (token != -2L) {
            Html5Instance tempInst = new Html5Instance(mContext, token);
            // If the chance check fails, the new instance's data is removed and null is returned.
            if (tempInst.checkChance()) {
                result = sTracker.getSurveyIntent(token);
            } else {
                tempInst.deleteInstanceData();
            }
        } else {
            Log.d(LOG_TAG, "Html5 uncached survey triggered:" + url);
        }
        return result;
    }

    public boolean previouslyCached(String url) {
        return sResource.getDirectory(url) != null;
    }

    private class CacheThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) { // Interruption kills run
                    Log.d(LOG_TAG, "CacheThread for Html5 ready to consume");
                    consume(sCacheRequest.take());
                    Log.d(LOG_TAG, "CacheThread for Html5 consumption complete");
                }
            } catch (InterruptedException interrupt) {
                Log.d(LOG_TAG, "CacheThread.run() interrupted", interrupt);
                // Pending URLs are dropped when the thread stops, so after a restart they have to
                // be registered again.
                sCacheRequest.clear();
            }
        }

        public void httpGetResponse(HttpResponse response, String url) throws IOException {
            // Only a 200 reply carries the survey; an error page is no archive.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                File outDir = urlCacheLocation(url);
                Log.d(LOG_TAG, "CacheThread Loading Html5:" + url + " to:" + outDir.getPath());
                unZip(response.getEntity().getContent(), outDir);
                // The path is recorded only after unZip returns normally, because unZip throws on
                // any failure.
                sResource.setDirectory(url, urlCacheLocation(url).getAbsolutePath());
                Log.d(LOG_TAG, "CacheThread file unzipped");
            } else {
                // consume catches this and only logs it, so the URL is neither retried nor
                // recorded.
                throw new IOException("Html5 no response");
            }
        }

        public void consume(String url) {
            // Any URL without this scheme is logged and dropped, and nothing is cached or recorded
            // for it.
            if (url.startsWith("https://")) {
                Log.d(LOG_TAG, "CacheThread building get:" + url);
                HttpGet get = new HttpGet(url);
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    Log.d(LOG_TAG, "CacheThread doing get");
                    httpGetResponse(client.execute(get), url);
                    Log.d(LOG_TAG, "CacheThread get complete");
                } catch (IOException ioe) {
                    Log.d(LOG_TAG, "IOException executing get for:" + url);
                } finally {
                    // Each request gets its own client, and its connections are released in the
                    // finally block even when the fetch fails.
                    client.getConnectionManager().shutdown();
                }
            } else {
                Log.d(LOG_TAG, "Html5 url did not start with https://:");
            }
        }

        // Extracts into a temporary directory, then renames it to targetDir
        @SuppressWarnings("resource")
        private void unZip(InputStream input, File targetDir) throws IOException {
            // For a target of ".../html5/ff" the files go to ".../html5/ff-temp". If that folder
            // is left over, mkdirs returns false and extraction fails.
            File tempDir = new File(targetDir.getPath() + "-temp");
            ZipInputStream zipIn = null;
            try {
                zipIn = new ZipInputStream(input);
                mkdirsWithException(tempDir);
                byte[] buffer = new byte[2048];
                ZipEntry ze;
                while ((ze = zipIn.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        // Every entry name goes through entryFile, so directory and file entries
                        // alike must resolve inside the temp folder.
                        File f = entryFile(tempDir, ze.getName());
                        mkdirsWithException(f);
                        Log.d(LOG_TAG, "New Directory:" + f.getPath());
                    } else {
                        String outName = ze.getName();
                        BufferedOutputStream bout = new BufferedOutputStream(
                                                        new FileOutputStream(entryFile(tempDir, outName)), buffer.length);
                        try {
                            Log.d(LOG_TAG, "New File start:" + outName);
                            int size;
                            while ((size = zipIn.read(buffer, 0, buffer.length)) != -1) {
                                bout.write(buffer, 0, size);
                            }
                            zipIn.closeEntry();
                            bout.flush();
                        }
                        finally {
                            close(bout);
                        }
                    }
                }
                // The target appears only after every entry has been written, so an exists() check
                // on it never sees a half-extracted bundle.
                renameToWithException(tempDir, targetDir);
            } catch (IOException failure) {
                Log.d(LOG_TAG, "Unzip io exception", failure);
                // The partial temp folder is removed before rethrowing, so a later attempt's
                // mkdirs can succeed.
                recursiveDelete(tempDir);
                throw new IOException("Zip extraction failure:" + targetDir);
            } finally {
                close(zipIn);
            }
        }
    }
}
