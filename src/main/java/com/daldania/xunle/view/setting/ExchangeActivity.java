/*
 * Hosts two exchange fragments in frame_layout, switched by a two-button radio group, with the
 * flower exchange shown when the activity opens. initMediator fetches mediators by registered
 * name, and the transaction and user mediators are passed into whichever fragment is created. Each
 * switch builds a new fragment and replaces the old one, and the two buttons swap backgrounds to
 * mark the picked side.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractFragmentActivity;

public class ExchangeActivity extends AbstractFragmentActivity {

	private Context context = this;
	private RadioGroup radioGroup;
	private RadioButton radio_beans, radio_money;
	
	private FriendRingMediator friendRingMediator;
	private UserMediator userMediator;
	/**
	 * Holds the mediator registered as "TransactionMediator", cast to FlowerTaskMediator.
	 */
	private FlowerTaskMediator transactionMediator;
	private MapLocMediator mapLocMediator;
	
	
	public static final String GANGGING_ACTION = "com.daldania.xunle.GANGGING";
	public static final String ISINTERAL = "is_integral";
	
	private boolean isFirstIn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_activity);
		// Mediators come first because showExchangeFlower passes them on; initView must precede
		// bindListener, which sets a listener on the radio group it finds.
		initMediator();
		initView();
		bindListener();
		// Shows the flower exchange at start; the radio buttons' checked state is left as the
		// layout sets it.
		showExchangeFlower();
	}
	
	private void initMediator() {
		transactionMediator = (FlowerTaskMediator) mediatorManager
				.getMediator("TransactionMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		friendRingMediator = (FriendRingMediator) mediatorManager
				.getMediator("FriendRingMediator");
		mapLocMediator = (MapLocMediator) mediatorManager
				.getMediator("MapLocMediator");
	}

	
	private void bindListener(){
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_flower:
					// Both backgrounds are set each time so exactly one side shows the checked
					// drawable.
					radio_beans.setBackgroundResource(R.drawable.nearby_select_bg_left_check);
					radio_money.setBackgroundResource(R.drawable.nearby_select_bg_right_uncheck);
					showExchangeFlower();
					break;

				case R.id.radiobutton_money:
					radio_beans.setBackgroundResource(R.drawable.nearby_select_bg_left_uncheck);
					radio_money.setBackgroundResource(R.drawable.nearby_select_bg_right_check);
					showExchangeMoney();
					break;
				default:
					break;
				}
			}
		});
		
		
	}
	
	
	private void showExchangeFlower() {
		// A fresh fragment on every switch, so a count picked before switching back is not kept.
		ExchangeFlowerFragment earnFragment = ExchangeFlowerFragment.getInstance(transactionMediator,userMediator);
		// replace removes whatever fragment was in frame_layout before adding this one.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, earnFragment).commit();
	}
	
	
	private void showExchangeMoney() {
		ExchangeFragment earnFragment = ExchangeFragment.getInstance(transactionMediator,userMediator);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, earnFragment).commit();
	}
	
	private void initView(){
		radioGroup=(RadioGroup) findViewById(R.id.radio_group);
		radio_beans=(RadioButton) findViewById(R.id.radiobutton_flower);
		radio_money=(RadioButton) findViewById(R.id.radiobutton_money);
	}
	
	@Override
	public void onClickBack(View v) {
		// Leaves through the normal back handling.
		this.onBackPressed();
	}
	
	
}
