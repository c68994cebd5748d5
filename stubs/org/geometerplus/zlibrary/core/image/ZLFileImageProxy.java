/*
 * Stands in for the FBReader library (org.geometerplus.zlibrary.core.image.ZLFileImageProxy), which
 * no package registry serves. The proxy of an image that lies in a file: after synchronize(),
 * getRealImage() gives that image, or null when there is none.
 */
package org.geometerplus.zlibrary.core.image;

public abstract class ZLFileImageProxy extends ZLImageSimpleProxy {

    private volatile ZLFileImage mRealImage;

    public ZLFileImage getRealImage() {
        return mRealImage;
    }

    @Override
    protected final void retrieve() {
        mRealImage = retrieveRealImage();
    }

    /**
     * Finds the image; null when there is none.
     */
    protected abstract ZLFileImage retrieveRealImage();
}
