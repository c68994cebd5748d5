package com.tallatix.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.android.toutouyuedu.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: the operation build of the app differs from this one only by its resource
 * isOperationApp ("true"). A test that runs as the operation build names this shadow in its
 * {@code @Config(shadows = ...)}; every other resource reads as usual.
 */
@Implements(Resources.class)
public class OperationBuildShadow extends ShadowResources {

    @RealObject
    private Resources mResources;

    @Implementation
    protected String getString(int id) {
        if (id == R.string.isOperationApp) {
            return "true";
        }
        return reflector(ResourcesReflector.class, mResources).getString(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String getString(int id);
    }
}
