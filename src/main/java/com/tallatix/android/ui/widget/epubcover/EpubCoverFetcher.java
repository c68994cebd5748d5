/*
 * Supplies Glide with the cover image of a local EPUB as an InputStream. loadData asks the
 * FBReader plugin collection for the book's cover, synchronizes the returned proxy, opens its real
 * image as a stream and passes that stream to the callback. The stream is kept in a field so that
 * cleanup, which Glide calls once it is done with the data, can close it. cancel only sets a flag,
 * which loadData checks before and after the blocking cover extraction.
 */
package com.tallatix.android.ui.widget.epubcover;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.model.EpubFileModel;

import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.CoverUtil;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLFileImageProxy;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.core.image.ZLImageSimpleProxy;

public class EpubCoverFetcher implements DataFetcher<InputStream> {

    private final EpubFileModel model;
    /**
     * Volatile so that a cancel() call on another thread is seen by the thread running loadData.
     */
    private volatile boolean cancelled;
    /**
     * Opened in loadData and closed in cleanup, so one fetcher handles one load at a time.
     */
    private InputStream stream;

    public EpubCoverFetcher(EpubFileModel model) {
        this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // An early check avoids opening the EPUB at all when the request was cancelled before it
        // started.
        if (cancelled) {
            callback.onLoadFailed(new InterruptedException("加载操作已取消"));
            return;
        }
        PluginCollection pluginCollection = PluginCollection.Instance(Paths.systemInfo(ApplicationData.instance));
        // The casts below require the cover to be a ZLFileImageProxy that is also a
        // ZLImageSimpleProxy; any other type throws ClassCastException.
        ZLImageProxy image = (ZLImageProxy) CoverUtil.getCover(ZLFile.createFileByPath(model.getFilePath()), pluginCollection);
        ((ZLImageSimpleProxy) image).synchronize();

        ZLFileImage realImage = ((ZLFileImageProxy) image).getRealImage();
        // When the proxy has no real image, the stream stays null and onDataReady receives null.
        if (realImage != null) {
            stream = realImage.inputStream();
        } else {
            stream = null;
        }
        // A second check catches a cancel that arrived during the slow cover extraction; the
        // opened stream is left for cleanup to close.
        if (cancelled) {
            callback.onLoadFailed(new InterruptedException("加载操作已取消"));
            return;
        }
        callback.onDataReady(stream);
    }

    @Override
    public void cleanup() {
        // Closing is best effort: an IOException is swallowed and the field is cleared in any
        // case, so a repeated cleanup does nothing.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                /* ignore exception */
            } finally {
                stream = null;
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the bytes come from the device's own storage.
        return DataSource.LOCAL;
    }
}
