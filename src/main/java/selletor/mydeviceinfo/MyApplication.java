/*
 * Application class that installs MultiDex when its base context is attached, so classes in
 * secondary dex files can load.
 */
package selletor.mydeviceinfo;

import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends androidx.multidex.MultiDexApplication{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
