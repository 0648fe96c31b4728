/*
 * Launch screen that either shows a splash image and moves on to MainActivity after three seconds
 * or, on a first run, shows a three-page guide. The choice rests on the boolean "flag" in the
 * private preferences file "kpmarket", which click sets to true when the guide is left. On the
 * splash path a daemon Timer posts message code 1 to myhandler, which starts MainActivity and
 * finishes this screen; any stored login data is first copied into MyApp. JPush and Umeng are told
 * of each resume and pause.
 */
package com.jalbeno.kpmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomePageActivity extends AppCompatActivity {

    private ViewPager vp;
    private List<View> pages;
    private List<View> dotlist;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private boolean flag;


    private ImageView iv;
    /**
     * One Message object serves both timer branches; only one branch runs per onCreate, so it is
     * sent once.
     */
    Message msg = new Message();
    /**
     * Created in a field initializer on the main thread, so handleMessage runs there even though
     * the timer fires on its own thread.
     */
    Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 is the only message handled: open MainActivity and finish this screen so
                // back does not return here.
                case 1:
                    Intent intent = new Intent(WelcomePageActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_page);

        sp = getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
        editor = sp.edit();

        vp = (ViewPager) findViewById(R.id.welcome_viewpager);
        iv = (ImageView) findViewById(R.id.main_start_image);


        // A true flag means the guide was finished before, so only the splash image is shown.
        if (sp.getBoolean("flag", false)) {
            iv.setVisibility(View.VISIBLE);
            vp.setVisibility(View.INVISIBLE);
            findViewById(R.id.welcome_banner_dot).setVisibility(View.INVISIBLE);

            String username = sp.getString("username", null);
            // With no saved user name the app opens without copying any login data into MyApp.
            if (username == null) {
                // Timer(true) runs on a daemon thread; 3000 ms later it hands off to myhandler
                // instead of starting the activity itself.
                new Timer(true).schedule(new TimerTask() {

                    @Override
                    public void run() {
                        msg.what = 1;
                        myhandler.sendMessage(msg);
                    }
                }, 3000);
            } else {
                // Copies the saved name, token, nickname and pay-password value into MyApp, the
                // latter defaulting to 0, and passes 1 to setUserSetPaypass whatever is stored.
                MyApp.setUserName(sp.getString("username", null));
                MyApp.setUserToken(sp.getString("token", null));
                MyApp.setUserNikeName(sp.getString("nickname", null));
                MyApp.setUserHasPayPass(sp.getInt("haspay",0));
                MyApp.setUserSetPaypass(1);

                new Timer(true).schedule(new TimerTask() {

                    @Override
                    public void run() {
                        msg.what = 1;
                        myhandler.sendMessage(msg);
                    }
                }, 3000);
            }

        } else {
            init();
        }


    }

    private void init() {
        buildPage();
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // All three dots are reset before the selected one is highlighted, which ties the
                // dot count to the three pages built in buildPage.
                dotlist.get(0).setBackgroundResource(R.drawable.banner_dot_normal);
                dotlist.get(1).setBackgroundResource(R.drawable.banner_dot_normal);
                dotlist.get(2).setBackgroundResource(R.drawable.banner_dot_normal);
                dotlist.get(position).setBackgroundResource(R.drawable.banner_dot_focused);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself, so a page matches its key only by
            // identity.
            return view == object;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once and kept in the list; destroyItem only detaches them, so
            // returning to a page re-adds the same view.
            View v = pages.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = pages.get(position);
            container.removeView(v);
        }
    };

    private void buildPage() {
        pages = new ArrayList<>();
        dotlist = new ArrayList<>();
        LayoutInflater inflat = LayoutInflater.from(this);
        View p1 = inflat.inflate(R.layout.fragment_first, null);
        View p2 = inflat.inflate(R.layout.fragment_second, null);
        View p3 = inflat.inflate(R.layout.fragment_third, null);
        View dot0 = findViewById(R.id.welcome_dot0);
        View dot1 = findViewById(R.id.welcome_dot1);
        View dot2 = findViewById(R.id.welcome_dot2);
        // Pages go in as the first, third and second layouts, while dots follow pager index, so
        // dot1 marks the fragment_third page.
        pages.add(p1);
        pages.add(p3);
        pages.add(p2);
        dotlist.add(dot0);
        dotlist.add(dot1);
        dotlist.add(dot2);
    }

    public void click(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // The flag is committed synchronously before finish, so the next launch takes the splash
        // path.
        flag = true;


        editor.putBoolean("flag", flag);
        editor.commit();
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

}
