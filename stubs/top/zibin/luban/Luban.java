// Stand-in for the Luban image compressor (top.zibin.luban), which is not served here. launch()
// works on a background thread: an image above the ignoreBy size (KB) is decoded with the
// power-of-two inSampleSize that brings its longer side to at most 1280 px and re-encoded as JPEG
// into the cache's luban_disk_cache folder, in a file named with the source's image type (a GIF's
// JPEG ends in .gif, as the app tells a GIF by its path); one at or under it is returned as its own
// file. The listener hears of each source on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each source is read fully into memory before its size check, and a source that will not decode
 * reaches onError as an IOException.
 */
public final class Luban {
    private static final int MAX_SIDE = 1280;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<Uri> sources = new ArrayList<>();
        private int ignoreSizeKb = 100;
        private OnNewCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<Uri> list) {
            sources.addAll(list);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            ignoreSizeKb = sizeKb;
            return this;
        }

        public Builder setCompressListener(OnNewCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            main.post(listener::onStart);
            new Thread(() -> {
                for (Uri uri : sources) {
                    String source = uri.toString();
                    try {
                        File file = compress(uri);
                        main.post(() -> listener.onSuccess(source, file));
                    } catch (IOException | RuntimeException e) {
                        main.post(() -> listener.onError(source, e));
                    }
                }
            }, "luban").start();
        }

        private File compress(Uri uri) throws IOException {
            byte[] data;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                data = bytes.toByteArray();
            }
            if (data.length <= ignoreSizeKb * 1024L) return new File(uri.getPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            // No EXIF orientation is applied to the decoded bitmap here, whereas Luban rotates
            // JPEG sources by their EXIF orientation.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) throw new IOException("Not a decodable image: " + uri);
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            dir.mkdirs();
            File out = new File(dir, System.nanoTime() + "." + options.outMimeType.substring("image/".length()));
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
