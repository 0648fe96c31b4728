package com.jalbeno.kpmarket;

import android.view.View;
import android.widget.ExpandableListView;

import com.jalbeno.kpmarket.application.MyApp;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the cart, order, address and pay tests: a fresh user of their own, and list rows. */
public abstract class ShopCase extends AppTest {
    private static int users;

    /** Registers a new user, logs the app in as it, and puts the given products (one each) in its cart. */
    protected static String freshUser(int... productIds) throws Exception {
        String name = String.format("1350%03d%04d", ++users, (int) (System.nanoTime() / 1000 % 10000));
        post("user/regist", "username", name, "password", "abc123");
        MyApp.setUserName(name);
        MyApp.setUserToken(server.token(name));
        MyApp.setUserNikeName("");
        for (int id : productIds) post("cart/update", "username", name, "token", server.token(name), "productId", String.valueOf(id));
        return name;
    }

    /** Adds an address for the logged-in user. */
    protected static void addAddress(String name, String details) throws Exception {
        post("user/addReceiver", "username", MyApp.getUserName(), "token", MyApp.getUserToken(), "receiverName", name,
                "receiverMobile", "13711112222", "details", details, "provinceId", "1", "cityId", "11", "countryId", "111");
    }

    /** The rows an ExpandableListView shows now (group and child rows), laid out by the main looper. */
    protected static List<View> rows(ExpandableListView lv) throws Exception {
        waitFor(() -> lv.getChildCount() > 0 || lv.getExpandableListAdapter().getGroupCount() == 0);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) l.add(lv.getChildAt(i));
        return l;
    }

    /** Every group and child the list's adapter makes, as texts (rows off the screen too). */
    protected static String allRows(ExpandableListView lv) {
        android.widget.ExpandableListAdapter a = lv.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            sb.append(texts(a.getGroupView(g, true, null, lv)));
            for (int c = 0; c < a.getChildrenCount(g); c++) sb.append(texts(a.getChildView(g, c, false, null, lv)));
        }
        return sb.toString();
    }
}
