package com.dorvonix.datacubeper.news.plan.ui;

import com.dorvonix.datacubeper.ui.fragment.AccountFragment;

/**
 * 主页第 2 页（卡包）：即 AccountFragment，BaseActivity 按 AccountFragment 的标签通知它刷新
 */
public class PlanFragment extends AccountFragment {
}
