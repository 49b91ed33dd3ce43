/*
 * View contract FriendsPrenster drives on top of IRelationView: title, index bar setup and index
 * text, header-aware scrolling, and stopping load-more.
 */
package com.daldania.xunle.view.setting.friends;

public interface IFriendsView extends IRelationView {

    public void setTitleTextView(String text);

    /**
     * Receives a position that FriendsPrenster has already shifted by getListViewHeaderCount.
     */
    public void setListViewSelectionFromTop(int selection, int y);

    public int getListViewHeaderCount();

    public void setIndexTextViewVisible();

    public void setIndexTextViewGone();

    public void setIndexTextView(String index);

    public void setLinearLayoutIndex(String[] mIndexs, IndexLinearLayout.IndexSelectListener mListener);

    public void stopLoadMore();

    public void setSelectPostion(int lastCount);
}
