/*
 * Two-level picker. showCitysDialogView lists each FolderContents' folder name as a province.
 * Tapping one opens a second dialog listing that entry's file names as cities, and tapping a city
 * passes its name to the DialogClickCallback and closes that dialog.
 */
package com.daldania.xunle.view.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.daldania.xunle.model.FolderContents;

import java.util.ArrayList;

public class CityListDialog {
	private ArrayList<FolderContents> districtList;
	private String[] states;
	private String[] cities;
	private Context mContext;
	private AlertDialog.Builder builder;
	private DialogClickCallback clickCallback;

	public CityListDialog(Context mContext, ArrayList<FolderContents> districtList,DialogClickCallback clickCallback) {
		this.mContext = mContext;
		this.districtList = districtList;
		this.clickCallback = clickCallback;
	}

	/**
	 * 点击事件回调
	 */
	public interface DialogClickCallback {
		void dialogCallback(String cityName);
	}

	/***
	 * 显示地区列表对话框，选择省后显示该省的城市列表
	 */
	public void showCitysDialogView() {
		// 设置省的列表对话框

		if (districtList != null && districtList.size() > 0) {
			// states is rebuilt only when the list is non-empty. Otherwise it keeps its previous
			// value, which is null on the first call, and the dialog shows no items.
			states = new String[districtList.size()];
			for (int i = 0; i < districtList.size(); i++) {
				states[i] = districtList.get(i).getFolderName();
			}
		}
		// The builder is reused across calls, and setItems replaces the items it held before.
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
		}
		builder.setItems(states, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 设置市的列表对话框
				ArrayList<String> citylist = districtList.get(which)
						.getFileNames();
				// cities is a field that is overwritten each time a province is chosen; the inner
				// listener reads it at click time.
				cities = new String[citylist.size()];
				for (int i = 0; i < citylist.size(); i++) {
					cities[i] = citylist.get(i);
				}
				AlertDialog.Builder cbuilder = new AlertDialog.Builder(mContext);
				cbuilder.setItems(cities, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface cdialog, int whichc) {
						// whichc indexes the cities of the most recently chosen province.
						clickCallback.dialogCallback(cities[whichc]);
						cdialog.dismiss();
					}
				});
				cbuilder.show();
			}

		});
		builder.create().show();
	}

}
