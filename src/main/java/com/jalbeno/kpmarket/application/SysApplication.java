/*
 * Keeps a single shared list of open product-detail activities and caps how many stay alive. Each
 * detail page registers itself with addDetailActivity, and removeExtraActivity then trims the
 * list; both work on the same instance returned by getInstance.
 */
package com.jalbeno.kpmarket.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 商品详情页面的栈：打开的详情页过多时关闭最早的
 */
public class SysApplication {

    /*最多保留的详情页数*/
    private static final int MAX_DETAIL = 3;

    private static SysApplication instance;

    private List<Activity> detailList = new LinkedList<>();

    private SysApplication() {
    }

    public static SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addDetailActivity(Activity activity) {
        detailList.add(activity);
    }

    /**
     * First drops entries already finishing, walking backwards so removals do not shift unvisited
     * indexes; then finishes the oldest until at most MAX_DETAIL remain, so five live pages lose
     * the first two.
     */
    public void removeExtraActivity() {
        for (int i = detailList.size() - 1; i >= 0; i--) {
            if (detailList.get(i).isFinishing()) {
                detailList.remove(i);
            }
        }
        while (detailList.size() > MAX_DETAIL) {
            detailList.remove(0).finish();
        }
    }
}
