package com.syvivel.masterofformat.common.base;

import com.syvivel.common.base.ui.BaseActivity;

/**
 * @function 默认的Activity基类
 */
public abstract class BaseAppActivity extends BaseActivity {

}
