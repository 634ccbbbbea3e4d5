/*
 * Each call builds a fresh StatFs and multiplies a block count by the block size; for example,
 * 1000 blocks of 4096 bytes give 4096000 bytes.
 */
package selletor.mydeviceinfo.utility;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage sizes in bytes, read through StatFs; internal storage is the data directory.
 */
public class StorageUtils {

    public static long getTotalSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getTotalInternalSize() {
        return getTotalSize(Environment.getDataDirectory().getPath());
    }

    public static long getFreeInternalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free blocks include those reserved from ordinary apps, while available blocks count only
        // what an app may use, so free is at least available. The storage page's used figure is
        // total minus free.
        return stat.getFreeBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableInternalSize() {
        return getAvailableSize(Environment.getDataDirectory().getPath());
    }
}
