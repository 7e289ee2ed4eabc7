package com.belvolia.mental.wxapi;

/**
 * WeChat's pay answers come back here and are posted under "wx_pay_back".
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    protected String notificationName() {
        return "wx_pay_back";
    }
}
