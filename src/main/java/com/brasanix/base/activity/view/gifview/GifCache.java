/*
 * Each instance runs once as an AsyncTask: doInBackground finds or downloads the file on a worker
 * thread, and onPostExecute hands the result to the callback on the UI thread. A download goes to
 * a temporary file that is renamed into place only once complete. The stream passed on is open,
 * and the receiver must close it, as GifView.decode does.
 */
package com.brasanix.base.activity.view.gifview;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a GIF off the UI thread. Files are kept in the app's cache folder under the hash of
 * their URL, so a GIF seen before is read from there without the network. The callback gets a
 * stream over the file, or null when the download failed.
 */
public class GifCache extends AsyncTask<Void, Void, InputStream> {
    private static final String GIF_DIR = "gif";

    private Context context;
    private String url;
    private GifCallback callback;

    public interface GifCallback {
        public void onGifLoaded(InputStream gifInputStream, String url);
    }

    public GifCache(Context context, String url, GifCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected InputStream doInBackground(Void... params) {
        File dir = new File(context.getCacheDir(), GIF_DIR);
        // The same URL always maps to the same file name, so the existence check below is the
        // cache lookup.
        File file = new File(dir, AsyncTaskLoaderImage.getHash(url));
        try {
            if (!file.exists()) {
                // The result is not checked; if the folder cannot be made, opening the temporary
                // file fails and null is returned.
                dir.mkdirs();
                // Written under another name first, so a broken download never looks cached.
                File tmp = new File(dir, file.getName() + ".tmp");
                try {
                    download(tmp);
                } catch (IOException e) {
                    tmp.delete();
                    return null;
                }
                // A failed rename also returns null, so the file is fetched again next time.
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    return null;
                }
            }
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    private void download(File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status other than 200 throws, which the caller turns into deleting the temporary
            // file and returning null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Runs on success and on failure alike, so the streams and the connection are released
            // either way.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(InputStream result) {
        callback.onGifLoaded(result, url);
    }
}
