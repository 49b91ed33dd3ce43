/*
 * Favourite list view: adds title text, stopping load-more and scrolling to a position.
 */
package com.daldania.xunle.view.setting.friends;

public interface IFavouriteView extends IRelationView {

    public void setTitleTextView(String text);

    public void stopLoadMore();

    public void setSelectPostion(int lastCount);

}
