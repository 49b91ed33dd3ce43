/*
 * Reuses FansAdapter unchanged for sign-up lists; the context, list and follow callback go
 * straight to the FansAdapter constructor.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.Context;

import com.daldania.xunle.model.Person;
import com.daldania.xunle.view.setting.friends.FavButtonClickListener.FavOpration;

import java.util.List;

/**
 * The people signed up to an action, shown two to a row as the fans are.
 */
public class ActionAllSignedAdapter extends FansAdapter {

	public ActionAllSignedAdapter(Context context, List<Person> dataList, FavOpration favOpration) {
		super(context, dataList, favOpration);
	}
}
