package com.dorvonix.datacubeper.news.test.ui;

import com.dorvonix.datacubeper.ui.fragment.TestFragment;

/**
 * 卡测评页（主页第 3 页）：即 TestFragment
 */
public class AnCardTestFragment extends TestFragment {
}
