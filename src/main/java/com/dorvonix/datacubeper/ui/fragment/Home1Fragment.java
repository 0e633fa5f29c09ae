package com.dorvonix.datacubeper.ui.fragment;

/**
 * 机构 7 的首页：即旧首页 HomeFragment
 */
public class Home1Fragment extends HomeFragment {
}
