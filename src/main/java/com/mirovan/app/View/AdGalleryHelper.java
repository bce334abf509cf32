/*
 * Builds a banner view that you add to a layout of your own through getLayout(). The inflated
 * layout holds a ViewPager whose adapter makes one ImageView per Advertising, loads its picture
 * through the shared ImageLoader and opens its link when tapped. Auto-advance runs on a
 * main-looper Handler: startAutoSwitch schedules mSwitchTask, which moves one page forward and
 * reschedules itself every mMillis. The adapter and the task both read mList live, so the list
 * must not become empty once switching has started.
 */
package com.mirovan.app.View;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirovan.app.MiroVanApp;
import com.mirovan.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页广告轮播：ViewPager 每页一张广告图，点击打开广告链接，startAutoSwitch 后每隔 millis 毫秒翻到下一张。
 */
public class AdGalleryHelper {
    private Context mContext;
    private List<Advertising> mList;
    private int mMillis;
    private View mLayout;
    private ViewPager vp_ad;
    /**
     * Bound to the main looper, so the page change in mSwitchTask runs on the UI thread whichever
     * thread created this helper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mSwitchTask = new Runnable() {
        // Advances one page. With 3 ads, page 2 gives (2+1)%3 = 0 and wraps to the first page.
        @Override
        public void run() {
            // 最后一张之后回到第一张
            vp_ad.setCurrentItem((vp_ad.getCurrentItem() + 1) % mList.size());
            // Reposting itself keeps the loop going, and the next switch comes mMillis after this
            // one.
            mHandler.postDelayed(this, mMillis);
        }
    };

    public AdGalleryHelper(Context context, List<Advertising> list, int millis) {
        mContext = context;
        mList = list;
        mMillis = millis;
        // Inflated with a null parent, so the layout params set next are the only ones the view
        // carries until the caller attaches it.
        mLayout = LayoutInflater.from(context).inflate(R.layout.ad_gallery, null);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vp_ad = (ViewPager) mLayout.findViewById(R.id.vp_ad);
        vp_ad.setAdapter(new AdPagerAdapter());
    }

    public View getLayout() {
        return mLayout;
    }

    /**
     * 开始自动翻页，只有一张广告时不翻
     */
    public void startAutoSwitch() {
        // With one ad or none there is nothing to rotate, and with zero the modulo in mSwitchTask
        // would divide by zero.
        if (mList.size() > 1) {
            // Removing any pending run first makes a repeated call restart the timer instead of
            // stacking loops that would skip several pages per interval.
            mHandler.removeCallbacks(mSwitchTask);
            mHandler.postDelayed(mSwitchTask, mMillis);
        }
    }

    class AdPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position is captured final, so each page's listener opens the link of the ad it was
            // built for.
            ImageView imageView = new ImageView(mContext);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击广告打开它的链接
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mList.get(position).getLink())));
                }
            });
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(mList.get(position).getTitle());
            ImageLoader.getInstance().displayImage(mList.get(position).getImgSrc(), imageView, MiroVanApp.options);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so the container keeps only the pages
            // ViewPager still holds.
            container.removeView((View) object);
        }
    }
}
