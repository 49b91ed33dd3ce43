/*
 * View callbacks for the fans list, adding load-more control to IRelationView.
 */
package com.daldania.xunle.view.setting.friends;

public interface IFansView extends IRelationView{
	public void setListViewStopLoadMore();

	public void setListViewLoadMore(boolean bLoadMore);

}
