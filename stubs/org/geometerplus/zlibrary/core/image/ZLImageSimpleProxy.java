/*
 * Stands in for the FBReader library (org.geometerplus.zlibrary.core.image.ZLImageSimpleProxy),
 * which no package registry serves. The project calls synchronize(): it looks the image up on the
 * calling thread, once; later calls do nothing.
 */
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageSimpleProxy extends ZLImageProxy {

    private boolean mSynchronized;

    public final synchronized void synchronize() {
        if (!mSynchronized) {
            retrieve();
            mSynchronized = true;
        }
    }

    protected abstract void retrieve();
}
