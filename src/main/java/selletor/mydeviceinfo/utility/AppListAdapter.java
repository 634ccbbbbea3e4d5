/*
 * Builds the home page's app carousel. Each page is inflated from item_app, filled from its
 * AppInfo and added to the pager's container. The page view itself is the key object the pager
 * keeps for that position. The logo arrives later from a worker thread.
 */
package selletor.mydeviceinfo.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import selletor.mydeviceinfo.R;

/**
 * One page per listed app. Each page carries its AppInfo as a tag under R.string.app_name for the
 * shared click listener.
 */
public class AppListAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Read by position on every instantiateItem. The caller's list is used as given, so any change
     * to it needs notifyDataSetChanged.
     */
    private final ArrayList<AppInfo> appInfos;
    private final View.OnClickListener onClickListener;

    public AppListAdapter(Context context, ArrayList<AppInfo> appInfos, View.OnClickListener onClickListener) {
        this.context = context;
        this.appInfos = appInfos;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppInfo appInfo = appInfos.get(position);
        // Not attached during inflation; the addView below adds it, and the same view is returned
        // as the page key.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, container, false);
        ((TextView) view.findViewById(R.id.tvAppName)).setText(appInfo.getName());
        ((TextView) view.findViewById(R.id.tvAppDescription)).setText(appInfo.getDescription());
        ((TextView) view.findViewById(R.id.tvAppAbout)).setText(appInfo.getAbout());
        view.setBackgroundColor(appInfo.getColor());
        loadLogo((ImageView) view.findViewById(R.id.ivAppLogo), appInfo.getLogo());
        // A tag set with an int key must use a resource id, so a string resource id serves as the
        // key. The listener reads the tag back with the same id.
        view.setTag(R.string.app_name, appInfo);
        view.setOnClickListener(onClickListener);
        container.addView(view);
        return view;
    }

    // The logo is fetched off the main thread and set on the main thread; a failed fetch leaves it empty.
    private void loadLogo(final ImageView imageView, final String logo) {
        // A new thread is started for every page creation, so a page that is destroyed and built
        // again downloads its logo again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = new URL(logo).openStream()) {
                    // decodeStream gives null for data it cannot decode, which leaves the image
                    // view cleared.
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
