/*
 * Declares the hide and show callbacks shared by the merchant pull-down panels.
 */
package com.daldania.xunle.view.action;

public interface MerchantPullViewBaseAction {
    public void hide();

    public void show();
}
