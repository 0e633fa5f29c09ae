/*
 * Same paged plan list as DesignFragment, except that the type is read from the "design_type"
 * argument.
 */
package com.dorvonix.datacubeper.ui.fragment;

/**
 * DesignActivity 的一页：参数 "design_type" 为 0 时是今日操作，为 1 时是全部规划
 */
public class DesignSubFragment extends DesignFragment {

    @Override
    protected int designType() {
        return getArguments().getInt("design_type", 0);
    }
}
