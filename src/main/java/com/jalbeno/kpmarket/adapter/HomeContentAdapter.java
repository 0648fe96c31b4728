/*
 * Builds the home screen from one HomeBean as exactly three fixed rows. Position 0 is the
 * selection strip, position 1 the women's section with a banner pager and product strip, and
 * position 2 the brand section with a banner pager and brand strip. Each position is its own view
 * type, and a row's adapters and click listeners are set up only when it is first inflated; a
 * recycled row is returned unchanged. Taps in the strips and banners open the detail, goods-list,
 * brand-shop or brand-list screens through the application context. initBanner links each pager to
 * a dot indicator list kept per banner in a field.
 */
package com.jalbeno.kpmarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.BrandListActivity;
import com.jalbeno.kpmarket.activity.BrandShopActivity;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.GoodsListActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.HomeBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.Constants;
import com.jalbeno.kpmarket.utils.Util;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;

public class HomeContentAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Only the data part of the bean is kept; every row reads its lists from here.
     */
    private HomeBean.HomeData homeData;

    public static final int SELECTION = 0;
    public static final int FEMALE = 1;
    public static final int BRAND = 2;
    /**
     * Set by each initBanner call to the dot container of the row being built, so it refers to
     * whichever row was built last.
     */
    private LinearLayout llContainer;
    /**
     * Used only by the brand strip's tap on its trailing entry; the other navigation builds local
     * intents.
     */
    private Intent intent = null;

    public HomeContentAdapter(Context context, HomeBean homeBean) {
        mInflater = LayoutInflater.from(context);
        homeData = homeBean.data;
    }

    @Override
    public int getCount() {
        // The count is fixed at three rows, one per section constant, whatever the data holds.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // No row has a backing item; all content comes from homeData.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Content is bound only for new rows; because each position has its own type, a recycled
        // view is expected to be the same section's row, already built from the same homeData.
        if (convertView == null) {
            switch (type) {
                case SELECTION:
                    convertView = mInflater.inflate(R.layout.item_homelv_boutique, parent, false);
                    /**
                     * 精品甄选item部分
                     */
                    HorizontalListView boutique_HLV = (HorizontalListView) convertView.findViewById(R.id.hlv_boutique);
                    SelectionAdapter seleAdapter = new SelectionAdapter(homeData.selectionList);
                    boutique_HLV.setAdapter(seleAdapter);
                    boutique_HLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions past the list belong to the strip's trailing entry, which
                            // opens the goods list titled with the section name instead of a
                            // product.
                            if (position < homeData.selectionList.size()) {
                                gotoDetail(homeData.selectionList.get(position));
                            } else {
                                gotoGoodsList("精品甄选");
                            }
                        }
                    });

                    break;
                case FEMALE:
                    /**
                     * 女性专场Item部分
                     */
                    convertView = mInflater.inflate(R.layout.item_homelv_female, parent, false);
                    ViewPager femalePager = (ViewPager) convertView.findViewById(R.id.vp_female_banner);
                    // initBanner must run after this row is inflated, since it looks up the dot
                    // container inside the row; the women's banner gets femaleDotList and a pager
                    // adapter over femaleBannerList.
                    initBanner(convertView, femalePager, homeData.femaleBannerList, femaleDotList, new FemalePagerAdapter(homeData.femaleBannerList));
                    HorizontalListView female_HLV = (HorizontalListView) convertView.findViewById(R.id.hlv_female);
                    FemaleAdapter femaleAdapter = new FemaleAdapter(homeData.femaleShowList);
                    female_HLV.setAdapter(femaleAdapter);
                    female_HLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Same split as the selection strip: a product opens its detail
                            // screen, and the extra last position opens the women's goods list.
                            if (position < homeData.femaleShowList.size()) {
                                gotoDetail(homeData.femaleShowList.get(position));
                            } else {
                                gotoGoodsList("女性专场");
                            }
                        }
                    });
                    break;
                case BRAND:
                    /**
                     * 品牌街Item部分
                     */
                    convertView = mInflater.inflate(R.layout.item_homelv_brand, parent, false);
                    // The brand row finds its pager by the same id, vp_female_banner, within its
                    // own inflated layout.
                    ViewPager brandPager = (ViewPager) convertView.findViewById(R.id.vp_female_banner);
                    initBanner(convertView, brandPager, homeData.brandBannerList, brandDotList, new BrandPagerAdapter(homeData.brandBannerList));
                    HorizontalListView brand_HLV = (HorizontalListView) convertView.findViewById(R.id.hlv_brand);
                    BrandAdapter brandAdapter = new BrandAdapter(homeData.brandList);
                    brand_HLV.setAdapter(brandAdapter);
                    brand_HLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A brand opens its store by storeId; the entry past the list opens
                            // the full brand list.
                            if (position < homeData.brandList.size()) {
                                go2Store(homeData.brandList.get(position).storeId);
                            } else {
                                Log.d("onItemClick", "我被点击了");
                                intent = new Intent(MyApp.getMyContext(), BrandListActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApp.getMyContext().startActivity(intent);
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        } else {
            // Recycled rows need no rebinding, so every case leaves the view as it is.
            switch (type) {
                case SELECTION:
                    break;
                case FEMALE:

                    break;
                case BRAND:

                    break;

                default:
                    break;
            }
        }
        return convertView;
    }


    @Override
    public int getItemViewType(int position) {

        // The position serves as the view type, which matches because positions 0 to 2 equal
        // SELECTION, FEMALE and BRAND and getViewTypeCount returns 3.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Starts the detail screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because that context belongs to no task.
     */
    public void gotoDetail(ProductInfo productInfo) {
        Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
        intent.putExtra("to_detail", productInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getMyContext().startActivity(intent);
    }

    public void gotoGoodsList(String listName) {
        Intent intent = new Intent(MyApp.getMyContext(), GoodsListActivity.class);
        intent.putExtra("to_goodsList", listName);
        // Besides the section name, passes the home-origin flag from Constants.INTENT_FLAG so the
        // goods list receives where it was opened from.
        intent.putExtra("from_where", Constants.INTENT_FLAG.FROM_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getMyContext().startActivity(intent);
    }

    /**
     * Opens the brand shop for one store id; both the brand strip and the brand banner go through
     * here.
     */
    public void go2Store(int storeId) {
        Intent intent = new Intent(MyApp.getMyContext(), BrandShopActivity.class);
        intent.putExtra("to_store", storeId);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getMyContext().startActivity(intent);
    }

    /**
     * Pages the women's banner: one page per product, showing its category image, and a tap opens
     * the detail screen.
     */
    public class FemalePagerAdapter extends PagerAdapter {
        private ArrayList<ProductInfo> bannerList;

        public FemalePagerAdapter(ArrayList<ProductInfo> femaleBannerList) {
            bannerList = femaleBannerList;
        }

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is keyed by its root view, which instantiateItem both adds to the container
            // and returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(MyApp.getMyContext(), R.layout.item_fragment_banner, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_item);
            Glide.with(MyApp.getMyContext()).load(bannerList.get(position).productCommendCategoryImage).placeholder(R.drawable.img_banner_default).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the id is copied into a new ProductInfo, so the detail screen receives
                    // that field alone.
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.id = bannerList.get(position).id;
                    Intent intent = new Intent(MyApp.getMyContext(), DetailActivity.class);
                    intent.putExtra("to_detail", productInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getMyContext().startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added, keeping the container in step
            // with the pager.
            container.removeView((View) object);
        }
    }

    /**
     * Pages the brand banner: each page shows a store avatar and opens that store through go2Store
     * on tap.
     */
    public class BrandPagerAdapter extends PagerAdapter {
        private ArrayList<HomeBean.Brand> bannerList;

        public BrandPagerAdapter(ArrayList<HomeBean.Brand> brandBannerList) {
            bannerList = brandBannerList;
        }

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(MyApp.getMyContext(), R.layout.item_fragment_banner, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_item);

            Glide.with(MyApp.getMyContext()).load(bannerList.get(position).storeAvatar).placeholder(R.drawable.img_banner_default).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    go2Store(bannerList.get(position).storeId);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * One dot list per banner, kept as fields so the page listener can reach them; initBanner
     * appends the dots of each row it builds, and that row's listener moves only its own.
     */
    private ArrayList<ImageView> femaleDotList = new ArrayList<ImageView>();
    private ArrayList<ImageView> brandDotList = new ArrayList<ImageView>();

    /**
     * Sets the adapter, adds one dot per banner entry to the row's dot container, and registers a
     * listener that moves the focused dot as pages change. The first dot starts focused and each
     * later one starts normal, 10 dp from the one before. A one-entry list gets no dots, and an
     * empty one adds none.
     */
    public void initBanner(View view, final ViewPager bannerPager, ArrayList list, final ArrayList<ImageView> dotList, PagerAdapter adapter) {
        llContainer = (LinearLayout) view.findViewById(R.id.ll_female_container);
        bannerPager.setAdapter(adapter);
        // Where this row's dots start: the list may already hold those of an earlier build of it.
        final int firstDot = dotList.size();
        // Dots are skipped for a single banner, so no indicator shows when there is nothing to
        // switch between.
        if (list.size() != 1) {
            for (int i = 0; i < list.size(); i++) {
                ImageView point = new ImageView(MyApp.getMyContext());
                point.setImageResource(R.drawable.banner_dot_focused);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    // Util.dp2px turns the 10 dp gap into pixels for this device.
                    params.leftMargin = Util.dp2px(10.0F, MyApp.getMyContext());
                    point.setImageResource(R.drawable.banner_dot_normal);
                }
                point.setLayoutParams(params);
                dotList.add(point);
                llContainer.addView(point);
            }
        }

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // State kept per listener: the page whose dot is focused, starting at 0 to match the
            // first dot drawn focused.
            int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves focus from the previously selected dot to the new one; from firstDot on,
                // dotList indexes match page positions.
                dotList.get(firstDot + position).setImageResource(R.drawable.banner_dot_focused);
                // Example: with three banners added to an empty list, firstDot is 0; moving from
                // page 0 to page 2 focuses dotList[2] and then resets dotList[0].
                dotList.get(firstDot + oldPosition).setImageResource(R.drawable.banner_dot_normal);
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
