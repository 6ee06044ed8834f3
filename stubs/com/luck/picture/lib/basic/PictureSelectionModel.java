// Stand-in for the picture selector's PictureSelectionModel (com.luck.picture.lib), which is not
// served here. forResult opens the system image picker; the chosen image is copied into the app's
// cache and handed as a LocalMedia to the compress engine, when one is set, and then to the result
// listener; a cancelled pick calls onCancel. The album screen's own options (style, paging,
// preview, camera, selection count, sort order...) have no counterpart in the system picker,
// which returns one image, and are accepted as they are.
package com.luck.picture.lib.basic;

import android.content.ContentResolver;
import android.net.Uri;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnQueryFilterListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PictureSelectionModel {
    private final FragmentActivity activity;
    private CompressFileEngine compressEngine;
    private OnQueryFilterListener queryFilter;

    PictureSelectionModel(FragmentActivity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel setSelectorUIStyle(PictureSelectorStyle style) { return this; }

    public PictureSelectionModel setImageEngine(ImageEngine engine) { return this; }

    public PictureSelectionModel setCompressEngine(CompressFileEngine engine) {
        compressEngine = engine;
        return this;
    }

    /** A picked image that the filter rejects (onFilter true) is not returned. */
    public PictureSelectionModel setQueryFilterListener(OnQueryFilterListener listener) {
        queryFilter = listener;
        return this;
    }

    public PictureSelectionModel setSelectionMode(int selectionMode) { return this; }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) { return this; }

    public PictureSelectionModel setQuerySortOrder(String sortOrder) { return this; }

    public PictureSelectionModel setRecyclerAnimationMode(int animationMode) { return this; }

    public PictureSelectionModel setSelectedData(List<LocalMedia> selectedList) { return this; }

    public PictureSelectionModel isPageSyncAlbumCount(boolean isPageSyncAsCount) { return this; }

    public PictureSelectionModel isDisplayTimeAxis(boolean isDisplayTimeAxis) { return this; }

    public PictureSelectionModel isPageStrategy(boolean isPageStrategy) { return this; }

    public PictureSelectionModel isOriginalControl(boolean isOriginalControl) { return this; }

    public PictureSelectionModel isDisplayCamera(boolean isDisplayCamera) { return this; }

    public PictureSelectionModel isOpenClickSound(boolean isClickSound) { return this; }

    public PictureSelectionModel isPreviewFullScreenMode(boolean isFullScreenMode) { return this; }

    public PictureSelectionModel isPreviewZoomEffect(boolean isPreviewZoomEffect) { return this; }

    public PictureSelectionModel isPreviewImage(boolean isPreviewImage) { return this; }

    public PictureSelectionModel isMaxSelectEnabledMask(boolean isMaxSelectEnabledMask) { return this; }

    public PictureSelectionModel isGif(boolean isGif) { return this; }

    /** Opens the system picker through the activity's result registry; the listener hears on the main thread. */
    @SuppressWarnings("unchecked")
    public void forResult(OnResultCallbackListener<LocalMedia> call) {
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("picture_selector_" + System.nanoTime(),
                new ActivityResultContracts.GetContent(), uri -> {
                    launcher[0].unregister();
                    if (uri == null) {
                        call.onCancel();
                        return;
                    }
                    LocalMedia media = copyToCache(uri);
                    ArrayList<LocalMedia> result = new ArrayList<>();
                    if (media != null && (queryFilter == null || !queryFilter.onFilter(media))) result.add(media);
                    // An image that can't be copied or is filtered out gives onResult an empty
                    // list; the album screen, unless isEmptyResultReturn(true), doesn't let an
                    // empty selection be confirmed.
                    if (compressEngine == null || result.isEmpty()) {
                        call.onResult(result);
                        return;
                    }
                    ArrayList<Uri> source = new ArrayList<>(Collections.singletonList(Uri.fromFile(new File(media.getRealPath()))));
                    compressEngine.onStartCompress(activity, source, (srcPath, resultPath) -> {
                        media.setCompressPath(resultPath);
                        call.onResult(result);
                    });
                });
        launcher[0].launch("image/*");
    }

    /** Copies the image into the cache's picture_selector folder; null when it cannot be read. */
    private LocalMedia copyToCache(Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        String mimeType = resolver.getType(uri);
        if (mimeType == null) mimeType = URLConnection.guessContentTypeFromName(String.valueOf(uri.getLastPathSegment()));
        File dir = new File(activity.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "."
                + (mimeType == null ? "jpg" : mimeType.substring(mimeType.indexOf('/') + 1)));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            return null;
        }
        // Unlike the album screen, where getRealPath is the media's own file path, here it is this
        // cache copy.
        return new LocalMedia(uri.toString(), file.getAbsolutePath());
    }
}
