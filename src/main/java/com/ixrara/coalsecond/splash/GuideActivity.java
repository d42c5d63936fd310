/*
 * Builds the pager pages from the last row of the local appImg table. Every non-null image name
 * becomes a page that shows the built-in welcome picture until the downloaded image replaces it.
 * With no row, or only null names, a single welcome page is shown instead. All pages are made
 * before the adapter is set, and the adapter only adds and removes these same views. The enter
 * button opens MainActivity and finishes this screen, so back does not return to it.
 */
package com.ixrara.coalsecond.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ixrara.coalsecond.MainActivity;
import com.ixrara.coalsecond.R;
import com.ixrara.coalsecond.asyncimageloader.ImageDownLoader;
import com.ixrara.coalsecond.webservice.Webs;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：显示闪屏页缓存的APP图片（appImg），没有时显示自带的欢迎图，“进入”后打开首页
 */
public class GuideActivity extends Activity {
    private List<ImageView> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        pages = new ArrayList<ImageView>();
        Webs webs = new Webs();
        ImageDownLoader loader = new ImageDownLoader(this);
        SQLiteDatabase db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
        Cursor c = db.query("appImg", new String[]{"FirstImg", "SecondImg", "ThirdImg", "FourthImg"}, null, null, null, null, null);
        //与闪屏页一致，多行时以最后一行为准
        if (c.moveToLast()) {
            // Each of the four queried columns is checked; a row with only FirstImg and ThirdImg
            // set yields two pages, in column order.
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (c.getString(i) != null) {
                    String url = webs.GetADIMGURL() + c.getString(i);
                    ImageView page = addPage();
                    // The tag must hold the URL before loading starts, because the loader only
                    // applies a downloaded bitmap whose view tag still matches.
                    page.setTag(url);
                    loader.showImageByAsyncTask(page, url, this);
                }
            }
        }
        c.close();
        db.close();
        // Keeps the pager from being empty when nothing was cached.
        if (pages.isEmpty()) {
            addPage();
        }

        ViewPager pager = (ViewPager) findViewById(R.id.guidepager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        });

        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    private ImageView addPage() {
        ImageView page = new ImageView(this);
        page.setImageResource(R.drawable.welcome_android);
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        pages.add(page);
        return page;
    }
}
