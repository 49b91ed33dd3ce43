/*
 * Base fragment for the account screens. On attach it stores the host activity as a
 * LoginMainActivity and looks up the user, map-location and network-state mediators from the
 * MediatorManager singleton by name, so subclasses can use these fields from onAttach onward. It
 * also makes the root view consume touches, reports resume and pause to MobclickAgent using the
 * host activity, and offers helpers to hide the keyboard and to check whether GPS is on.
 */
package com.daldania.xunle.view.account;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.NetStateMediator;
import com.daldania.xunle.mediator.UserMediator;

/**
 * 非activity的 父类
 */
public abstract class AbstractFragment extends Fragment {

    protected LoginMainActivity loginMainActivity;
    protected UserMediator userMediator;
    protected MapLocMediator mapLocMediator;
    protected NetStateMediator netStateMediator;
    private MediatorManager<?> mediatorManager;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the fragment is attached to any other activity; it
        // runs before initMediator and super so the fields are set before any later lifecycle
        // callback.
        loginMainActivity = (LoginMainActivity) activity;
        initMediator();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Returning true consumes every touch that reaches the root view itself, so it is not
        // passed on to views behind it in the container.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is keyed to the host activity, not to the fragment.
        MobclickAgent.onResume(loginMainActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(loginMainActivity);
    }


    private void initMediator() {
        mediatorManager = MediatorManager.getInstance();
        // Each lookup is by string key followed by a cast, so a mediator registered under one of
        // these names with a different type throws ClassCastException here.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        mapLocMediator = (MapLocMediator) mediatorManager.getMediator("MapLocMediator");
        netStateMediator = (NetStateMediator) mediatorManager.getMediator("NetStateMediator");
    }

    /**
     * 隐藏键盘
     */
    protected void hideInputMethod(AbstractFragment fragment) {
        InputMethodManager imm = (InputMethodManager) loginMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is null before onCreateView or after the view is destroyed, so call this only
        // while the given fragment has a view.
        imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);

    }

    /**
     * 判断是否打开GPS
     */
    protected boolean isOpenGPS() {
        LocationManager locationManager = (LocationManager) loginMainActivity.getSystemService(Context.LOCATION_SERVICE);
        // This reflects only whether the GPS provider is enabled in settings, not whether a
        // location fix is available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
