/*
 * Favourite group view: IRelationView plus title text and stopping load-more.
 */
package com.daldania.xunle.view.setting.friends;

public interface IFavouriteGroupView extends IRelationView {
    public void setTitleTextView(String text);

    public void stopLoadMore();
}
