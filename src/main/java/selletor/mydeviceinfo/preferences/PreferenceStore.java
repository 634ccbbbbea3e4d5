/*
 * Reads and writes app flags and strings in one private SharedPreferences file, through a single
 * editor that is created in the constructor and reused by every setter.
 */
package selletor.mydeviceinfo.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("my_device_info_preferemces", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();
    }

    public String getAdsJson() {
        // Reads the same key that setAdsJson writes, and returns an empty string when nothing was
        // written.
        return preferences.getString("user_gender", "");
    }

    public void setRootInfo(String rootInfo) {
        editor.putString("root_info", rootInfo);
        // Each setter commits synchronously on the calling thread, and the boolean that commit
        // returns is ignored.
        editor.commit();
    }

    public void setPremiumUser(boolean isPremiumUser) {
        editor.putBoolean("isPremiumUserPref", isPremiumUser);
        editor.commit();
    }

    public void setAdsJson(String adsJson) {
        editor.putString("user_gender", adsJson);
        editor.commit();
    }

    public void setRated(boolean isRated) {
        editor.putBoolean("is_rated", isRated);
        editor.commit();
    }

    public boolean isPremiumUser() {
        // Both flags default to false when they were never written.
        return preferences.getBoolean("isPremiumUserPref", false);
    }

    public boolean isRated() {
        return preferences.getBoolean("is_rated", false);
    }

}
