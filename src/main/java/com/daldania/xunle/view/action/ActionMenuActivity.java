/*
 * Category menu that animates seven tiles and a close button in when opened. A click maps the tile
 * to cat_one_id 1 to 7 and a default title. Sport (4) and travel (7) open ActionSecondMenuActivity
 * for a further choice; the rest open ActionPublishActivity directly with cat_two_id 0. Every
 * click, close included, finishes the menu.
 */
package com.daldania.xunle.view.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldania.xunle.R;

/**
 * 活动分类菜单页面
 */
public class ActionMenuActivity extends Activity implements View.OnClickListener {

	private Context context = this;

	private LinearLayout layout_eat;
	private LinearLayout layout_movie;
	private LinearLayout layout_sing;
	private LinearLayout layout_sport;
	private LinearLayout layout_landscape;
	private LinearLayout layout_bar;
	private LinearLayout layout_travel;

	private ImageView iv_eat;
	private ImageView iv_movie;
	private ImageView iv_sing;
	private ImageView iv_sport;
	private ImageView iv_landscape;
	private ImageView iv_bar;
	private ImageView iv_travel;
	private ImageView iv_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_menu);
		initView();
	}

	private void initView() {
		layout_eat = (LinearLayout) findViewById(R.id.layout_action_menu_eat);
		layout_movie = (LinearLayout) findViewById(R.id.layout_action_menu_movie);
		layout_sing = (LinearLayout) findViewById(R.id.layout_action_menu_sing);
		layout_sport = (LinearLayout) findViewById(R.id.layout_action_menu_sport);
		layout_landscape = (LinearLayout) findViewById(R.id.layout_action_menu_landscape);
		layout_bar = (LinearLayout) findViewById(R.id.layout_action_menu_bar);
		layout_travel = (LinearLayout) findViewById(R.id.layout_action_menu_travel);

		iv_eat = (ImageView) findViewById(R.id.action_menu_eat);
		iv_eat.setOnClickListener(this);
		iv_movie = (ImageView) findViewById(R.id.action_menu_movie);
		iv_movie.setOnClickListener(this);
		iv_sing = (ImageView) findViewById(R.id.action_menu_sing);
		iv_sing.setOnClickListener(this);
		iv_sport = (ImageView) findViewById(R.id.action_menu_sport);
		iv_sport.setOnClickListener(this);
		iv_landscape = (ImageView) findViewById(R.id.action_menu_landscape);
		iv_landscape.setOnClickListener(this);
		iv_bar = (ImageView) findViewById(R.id.action_menu_bar);
		iv_bar.setOnClickListener(this);
		iv_travel = (ImageView) findViewById(R.id.action_menu_travel);
		iv_travel.setOnClickListener(this);
		iv_close = (ImageView) findViewById(R.id.action_menu_close);
		iv_close.setOnClickListener(this);

		// Each tile gets its own animation resource and the close button uses action_menu_9, so
		// every entry has its own animation.
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.action_menu_1);
		layout_eat.startAnimation(animation1);
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.action_menu_2);
		layout_movie.startAnimation(animation2);
		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.action_menu_3);
		layout_sing.startAnimation(animation3);
		Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.action_menu_4);
		layout_sport.startAnimation(animation4);
		Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.action_menu_5);
		layout_landscape.startAnimation(animation5);
		Animation animation6 = AnimationUtils.loadAnimation(this, R.anim.action_menu_6);
		layout_bar.startAnimation(animation6);
		Animation animation7 = AnimationUtils.loadAnimation(this, R.anim.action_menu_7);
		layout_travel.startAnimation(animation7);
		Animation animation8 = AnimationUtils.loadAnimation(this, R.anim.action_menu_8);
		Animation animation9 = AnimationUtils.loadAnimation(this, R.anim.action_menu_9);
		iv_close.startAnimation(animation9);
	}

	@Override
	public void onClick(View v) {
		// Eat has no branch that sets the id, so it keeps this default of 1 and only picks its
		// title.
		int cat_one_id = 1;
		String default_title = "";
		if (v == iv_eat) {
			default_title = getString(R.string.default_desc_eat);
		} else if (v == iv_movie) {
			cat_one_id = 2;// 电影id 2
			default_title = getString(R.string.default_desc_movie);
		} else if (v == iv_sing) {
			cat_one_id = 3;// K歌id 3
			default_title = getString(R.string.default_desc_sing);
		} else if (v == iv_sport) {
			default_title = getString(R.string.default_desc_sports);
			cat_one_id = 4;// 运动id 4
		} else if (v == iv_landscape) {
			cat_one_id = 5;// 景点id 5
			default_title = getString(R.string.default_desc_landscape);
		} else if (v == iv_bar) {
			cat_one_id = 6;
			default_title = getString(R.string.default_desc_bar);
		} else if (v == iv_travel) {
			default_title = getString(R.string.default_desc_trip);
			cat_one_id = 7;// 远行id 7
		}

		// Close skips launching anything but still reaches finish below.
		if (v != iv_close) {
			// Sport and travel pass only ACTION_MENU_TYPE and let the second menu pick the
			// subcategory. Other categories publish with cat_two_id fixed at 0 and the chosen
			// default title.
			if (4 == cat_one_id || 7 == cat_one_id) {
				Intent intent = new Intent(getApplication(), ActionSecondMenuActivity.class);
				intent.putExtra("ACTION_MENU_TYPE", cat_one_id);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplication(), ActionPublishActivity.class);
				intent.putExtra("cat_one_id", cat_one_id);
				intent.putExtra("cat_two_id", 0);
				intent.putExtra("default_title", default_title);
				startActivity(intent);
			}
		}

		// Finishing after the launch keeps the menu off the back stack, so Back from the next
		// screen does not return here.
		finish();

	}

}
