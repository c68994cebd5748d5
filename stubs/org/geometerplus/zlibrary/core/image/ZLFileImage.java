/*
 * Stands in for the FBReader library (org.geometerplus.zlibrary.core.image.ZLFileImage), which no
 * package registry serves. An image stored whole in a file or archive entry; the project calls
 * inputStream(), which opens it (null if it cannot be read). The caller closes the stream.
 */
package org.geometerplus.zlibrary.core.image;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.io.IOException;
import java.io.InputStream;

public class ZLFileImage {

    private final ZLFile mFile;

    public ZLFileImage(ZLFile file) {
        mFile = file;
    }

    public InputStream inputStream() {
        try {
            return mFile.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
