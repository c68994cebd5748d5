/*
 * Stands in for the FBReader library (org.geometerplus.zlibrary.core.image.ZLImageProxy), which no
 * package registry serves. An image whose data is looked up later, not when the object is made.
 */
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageProxy {
}
