/*
 * Stands in for the FBReader library (org.geometerplus.fbreader.book.CoverUtil), which no package
 * registry serves. getCover gives a proxy that is always there; the cover itself is looked up in
 * the book file when the proxy is synchronized, and its real image is null when the book has none.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLFileImageProxy;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;

public final class CoverUtil {

    private CoverUtil() {
    }

    public static ZLImageProxy getCover(final ZLFile file, final PluginCollection pluginCollection) {
        return new ZLFileImageProxy() {
            @Override
            protected ZLFileImage retrieveRealImage() {
                return pluginCollection != null ? pluginCollection.readCover(file) : null;
            }
        };
    }
}
