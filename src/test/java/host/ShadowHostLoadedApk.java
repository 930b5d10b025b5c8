/*
 * A Robolectric shadow of the hidden LoadedApk class that fills in a missing native library folder
 * before the ApplicationInfo is handed out.
 */
package host;

import android.app.LoadedApk;
import android.content.pm.ApplicationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves out: Android gives every installed app a native library
 * folder, which the application reads at start.
 */
@Implements(value = LoadedApk.class, isInAndroidSdk = false)
public class ShadowHostLoadedApk extends ShadowLoadedApk {
    @RealObject
    private LoadedApk realApk;

    @Implementation
    protected ApplicationInfo getApplicationInfo() {
        // Reads the private mApplicationInfo field and returns that same object. The folder is set
        // to dataDir + "/lib" the first time it is null, so it stays set for later callers; a
        // folder already present is left as it is.
        ApplicationInfo info = ReflectionHelpers.getField(realApk, "mApplicationInfo");
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = info.dataDir + "/lib";
        }
        return info;
    }
}
