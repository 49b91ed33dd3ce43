package com.daldania.xunle.view.account;

import com.daldania.xunle.view.AbstractActivity;

//国家地区手机区号码
public class UserTelCountry extends AbstractActivity {
}
