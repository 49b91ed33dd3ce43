/*
 * Lazily created singleton factory that maps the tag constants to AbstractFragment subclasses.
 * Every fragment it creates gets the RegisterUserBean, which may be null, in its arguments under
 * REGISTER_AGRUMENTS_KEY, so the receiving fragment can read the registration data from there.
 */
package com.daldania.xunle.view.account;

import android.os.Bundle;

/**
 * 
 *  创建Fragment
 */
public class FragmentCreator {

    public static final String REGISTER_AGRUMENTS_KEY = "bundle";
    public static final String LOGIN_FRAGMENT_TAG = "login_fragment";
    public static final String LOGINMAIN_FRAGMENT_TAG="loginmain_fragment";
    public static final String REGISTER_TELCODE_FRAGMENT_TAG="register_telcode_fragment";
    public static final String RESET_PASSWORD_FRAGMENT="reset_password_fragment";
    private static FragmentCreator instance = null;

    private FragmentCreator() {

    }

    public static FragmentCreator getInstance() {
        if (instance == null) {
            synchronized (FragmentCreator.class) {
                instance = new FragmentCreator();
            }
        }
        return instance;
    }

    public synchronized AbstractFragment createFragment(String tag, RegisterUserBean bean) {
        AbstractFragment abstractFragment = null;
        // A null tag throws NullPointerException here. An unknown tag leaves abstractFragment
        // null, and then setArguments throws NullPointerException.
        if (tag.equals(LOGINMAIN_FRAGMENT_TAG)) {
            abstractFragment = new LoginMainFragment();
        } else if (tag.equals(REGISTER_TELCODE_FRAGMENT_TAG)) {
            abstractFragment = new RegisterTelCodeFragment();
        } else if (tag.equals(LOGIN_FRAGMENT_TAG)) {
            abstractFragment = new LoginFragment();
        } else if (tag.equals(RESET_PASSWORD_FRAGMENT)) {
            abstractFragment = new ResetPassWordFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(REGISTER_AGRUMENTS_KEY, bean);
        abstractFragment.setArguments(bundle);

        return abstractFragment;
    }

    public AbstractFragment createFragment(String tag) {

        // Without a bean, the stored argument is null.
        return createFragment(tag, null);
    }

}
