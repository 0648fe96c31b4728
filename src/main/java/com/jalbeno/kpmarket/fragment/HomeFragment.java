/*
 * Builds the market home screen: a pull-to-refresh scroll view holding an auto-rotating banner
 * pager with dot indicators and a content list, under a top bar that fades in as the page scrolls.
 * onCreateView wires the views once, then loadData fetches the home JSON into homeBean. A
 * successful fetch rebuilds the list adapter and banner, and restarts the rotation. The rotation
 * is a chain of what-0 Handler messages, each scheduling the next after 3000 ms, so every path
 * that starts a new chain first clears the old one. Banner taps open a product detail or a web
 * page, and the message icon goes through a login check.
 */
package com.jalbeno.kpmarket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.InformationActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.SearchActivity;
import com.jalbeno.kpmarket.activity.WebViewActivity;
import com.jalbeno.kpmarket.adapter.HomeContentAdapter;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.HomeBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.ToastUtils;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.jalbeno.kpmarket.view.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Content list that sits inside the scroll view; its adapter is replaced on every successful
     * load.
     */
    private ListViewForScrollView mLvContent;

    /**
     * Root view, kept across view recreation so onCreateView can hand back the same inflated tree
     * instead of inflating and reloading again.
     */
    private View layout;

    private PullToRefreshScrollView mPtrScrollView;

    private ViewPager mBannerPager; //广告栏
    private FrameLayout mBanner;
    private int[] mBannerArrays = {R.drawable.temp_banner1, R.drawable.temp_banner2};
    /**
     * One indicator dot per banner, in banner order; the page-change listener indexes it by
     * position modulo banner count, so its size must match the banner list.
     */
    private List<ImageView> dotList = new ArrayList<>();
    private LinearLayout llContainer;
    private LinearLayout mHomeTopbar;
    private ImageView iv_message;

    /**
     * Drives banner auto-play: each what-0 message moves the pager one page forward and queues the
     * next one 3000 ms later, giving a self-perpetuating loop until
     * removeCallbacksAndMessages(null) breaks it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    mBannerPager.setCurrentItem(mBannerPager.getCurrentItem() + 1);
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
            }
        }
    };

    /**
     * Latest parsed home response; loadView and loadBannerView read it, so they only run after a
     * successful parse.
     */
    private HomeBean homeBean = new HomeBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached layout skips setup and the network call; onDestroyView detached it from its old
        // parent so it can be attached again here.
        if (layout != null) {
            return layout;
        } else {
            layout = inflater.inflate(R.layout.fragment_home, container, false);
            // Order matters: initView finds the views that topbarAlpha, initBannerView and
            // setOnListener use, and loadData's callbacks assume the banner pager is already set.
            initView();
            topbarAlpha();
            initBannerView();
            loadData();
            setOnListener();
            return layout;
        }
    }

    public void initView() {

        mHomeTopbar = (LinearLayout) layout.findViewById(R.id.rllayout_home_topbar);
        // The top bar starts fully transparent over the banner; topbarAlpha raises its background
        // alpha as the user scrolls.
        mHomeTopbar.getBackground().setAlpha(0);
        mBanner = (FrameLayout) layout.findViewById(R.id.fl_banner);
        mPtrScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.ptrScrollView_home);
        mLvContent = (ListViewForScrollView) layout.findViewById(R.id.lv_home_content);
        iv_message = (ImageView) layout.findViewById(R.id.iv_home_message);
        // A pull-down reruns loadData, which ends the refresh indicator on every outcome.
        mPtrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Log.d("onRefresh", "下拉刷新");
                loadData();
            }
        });
    }

    public void topbarAlpha() {
        mPtrScrollView.setOnScrollListener(new PullToRefreshScrollView.OnScrollViewListener() {
            @Override
            public void onScrollViewChanged(int scrollY) {
                Log.d("onScrollViewChanged", scrollY + "");
                // Fraction of the fade distance (banner height minus top bar height) scrolled so
                // far; e.g. with a 400 px banner and a 100 px bar, scrollY 150 gives 150 / 300 =
                // 0.5.
                float alpha = (float) scrollY / (mBanner.getHeight() - mHomeTopbar.getHeight());
                // Up to 1 the alpha scales linearly (0.5 becomes 127 of 255), and the icon turns
                // black from halfway; past the fade distance the bar stays opaque and the icon
                // keeps its last image.
                if (alpha <= 1f) {
                    mHomeTopbar.getBackground().setAlpha((int) (255 * alpha));
                    if (alpha < 0.5) {
                        iv_message.setImageResource(R.drawable.icon_message_white);
                    } else {
                        iv_message.setImageResource(R.drawable.icon_message_black);
                    }
                } else {
                    mHomeTopbar.getBackground().setAlpha(255);
                }
            }

            @Override
            public void onScrollChanged(int y) {
                // A negative y means the view is pulled past its top, so the bar is hidden during
                // the pull and shown again afterwards.
                if (y < 0) {
                    mHomeTopbar.setVisibility(View.INVISIBLE);
                } else {
                    mHomeTopbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void loadData() {
        // Fetches the home JSON asynchronously; both callbacks must call onRefreshComplete or a
        // pull-to-refresh spinner would keep running.
        HttpUtils.getVolley(MyApp.getMyContext(), URLUtil.HOME, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mPtrScrollView.onRefreshComplete();
                ToastUtils.showToast("网络出现问题");
            }

            @Override
            public void onResponse(String s) {
                Log.d("response", s);
                homeBean = JsonUtils.parseJson(s, HomeBean.class);
                // Any nonzero code is treated as a server-side failure; the previous list and
                // banner stay on screen.
                if (homeBean.code != 0) {
                    mPtrScrollView.onRefreshComplete();
                    ToastUtils.showToast("服务器维护中");
                } else {
                    // Stops the running rotation chain before loadBannerView starts a new one, so
                    // repeated refreshes don't stack several chains that would advance the pager
                    // faster.
                    mHandler.removeCallbacksAndMessages(null);
                    loadView();
                    loadBannerView();
                    mPtrScrollView.onRefreshComplete();
                }
            }
        });
    }

    public void loadView() {
        // A fresh adapter per load rebinds the whole list to the new homeBean.
        HomeContentAdapter contentAdapter = new HomeContentAdapter(MyApp.getMyContext(), homeBean);
        mLvContent.setAdapter(contentAdapter);
    }


    public void setOnListener() {
        layout.findViewById(R.id.rllayout_home_searchbar).setOnClickListener(this);
        layout.findViewById(R.id.iv_home_message).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached layout from its container so the next onCreateView can return it
        // without it already having a parent.
        super.onDestroyView();

        // 当前视图的父容器
        ViewGroup parentView = (ViewGroup)layout.getParent();

        // 从父容器中移除该视图
        parentView.removeView(layout);
    }

    public void initBannerView() {
        //获取ViewPager
        mBannerPager = (ViewPager) layout.findViewById(R.id.vp_banner);
        //获取装指示点的容器
        llContainer = (LinearLayout) layout.findViewById(R.id.ll_banner_dot_container);
        //广告栏滑动监听事件
        mBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch pauses auto-play so it can't fight the user's swipe; lifting the
                // finger restarts the 3000 ms countdown.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //移除所有的消息
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        //继续发送消息，三秒后自动切换广告
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                }
                // Returning false leaves the event for the ViewPager, so manual swiping still
                // works.
                return false;
            }
        });
    }

    /**
     * Requires homeBean.data.bannerList to be filled and non-empty, since positions are taken
     * modulo its size. A very large item count and a start page of 6000 let the user swipe either
     * way for a long time; with 2 banners, 6000 % 2 = 0, so it opens on the first one.
     */
    public void loadBannerView() {
        //给ViewPager添加数据
        BannerAdapter bannerAdapter = new BannerAdapter(homeBean.data.bannerList);
        mBannerPager.setAdapter(bannerAdapter);
        //从中间位置开始，实现无限循环轮播
        mBannerPager.setCurrentItem(6000);
        //指示点数量与广告数量不一致时才添加指示点
        if (dotList.size() != homeBean.data.bannerList.size()) {

            // Runs only when the dot count differs from the banner count, so a refresh with the
            // same number of banners reuses the dots already in the container.
            for (int i = 0; i < homeBean.data.bannerList.size(); i++) {
                ImageView point = new ImageView(MyApp.getMyContext());
                point.setImageResource(R.drawable.banner_dot_focused);
                //设置wrap_content
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //从第二个点开始就设其左边距为10个dp
                if (i > 0) {
                    params.leftMargin = Util.dp2px(10, MyApp.getMyContext());

                    //不是焦点的点
                    point.setImageResource(R.drawable.banner_dot_normal);
                }
                //为这些点设置布局参数
                point.setLayoutParams(params);
                //保存点
                dotList.add(point);
                //给容器添加点
                llContainer.addView(point);
            }
        }


        //监听页面切换，更新指示点
        mBannerPager.addOnPageChangeListener(new MyPageChangeListener(homeBean.data.bannerList));
        //发送延时消息
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Moves the focused dot to match the selected page, remembering the previous dot in
     * oldPosition so only two images change per page switch.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;
        private List<HomeBean.Banner> bannerList;

        public MyPageChangeListener(ArrayList<HomeBean.Banner> bannerList) {
            this.bannerList = bannerList;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("bannerPosition", position + "");
            // Maps the virtual page to a banner index; e.g. page 6001 with 2 banners gives 1, the
            // second dot.
            int currentItemPos = position % bannerList.size();
            //取消上一个页面的焦点
            dotList.get(oldPosition).setImageResource(R.drawable.banner_dot_normal);
            // The new focus is drawn after the old one is cleared, so when both indices match the
            // dot ends up focused.
            dotList.get(currentItemPos).setImageResource(R.drawable.banner_dot_focused);
            oldPosition = currentItemPos;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Endless pager over a finite banner list: every virtual position is folded back with position
     * % size, so the list must not be empty.
     */
    public class BannerAdapter extends PagerAdapter {
        private ArrayList<HomeBean.Banner> bannerList;

        public BannerAdapter(ArrayList<HomeBean.Banner> bannerList) {
            this.bannerList = bannerList;
        }

        @Override
        public int getCount() {
            // Reports an effectively unbounded count so swiping never reaches an end; real pages
            // are created only for positions near the current one.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflates a new page view per position rather than reusing one; destroyItem removes
            // it when the pager drops that position.
            View view = View.inflate(MyApp.getMyContext(), R.layout.item_fragment_banner, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_item);

            //将网络获取的图片设置给pager容器
            Glide.with(MyApp.getMyContext())
                    .load(bannerList.get(position % bannerList.size()).src)
                    .placeholder(R.drawable.img_banner_default)
                    .into(imageView);
            //设置点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A product id takes priority: it opens the detail screen with a ProductInfo
                    // carrying only that id. Otherwise a url opens the web view, and a banner with
                    // neither does nothing.
                    if (bannerList.get(position % bannerList.size()).productId != null) {
                        ProductInfo productInfo = new ProductInfo();
                        productInfo.id = bannerList.get(position % bannerList.size()).productId;
                        Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
                        intent.putExtra("to_detail", productInfo);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (bannerList.get(position % bannerList.size()).url != null) {
                        Intent intent = new Intent(MyApp.getMyContext(), WebViewActivity.class);
                        intent.putExtra("url", bannerList.get(position % bannerList.size()).url);
                        startActivity(intent);
                    }
                }   //点击图片打开商品详情或链接
            });
            // The pager needs the page added to the container here; the same view is returned as
            // its key, which isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Logged-in users go straight to the message screen; others get the login screen, launched for
     * a result under the login request code.
     */
    public void go2Message() {
        if (MyApp.getLogined()) {
            Intent intent = new Intent(MyApp.getMyContext(), InformationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MyApp.getMyContext(), LoginActivity.class);
            startActivityForResult(intent, Constants.INTENT_KEY.REQUEST_LOGIN);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search bar and message icon register this listener, in setOnListener.
        switch (v.getId()) {
            case R.id.rllayout_home_searchbar:  //进入搜索
                startActivity(new Intent(MyApp.getMyContext(), SearchActivity.class));
                break;
            case R.id.iv_home_message:   //消息
                go2Message();
                break;
        }
    }
}
