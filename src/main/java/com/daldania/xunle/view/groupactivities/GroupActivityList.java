/*
 * Sets up the group-activity screen with a radio group and an extended list view, and fetches
 * group and user mediators. A worker thread fetches GroupActivityInfo for the fixed id "100069"
 * and prints it to standard output. Choosing the radiobutton_myatcivity button starts another
 * worker thread that fetches the same id and discards the result. The back control calls
 * onBackPressed.
 */
package com.daldania.xunle.view.groupactivities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.List;

public class GroupActivityList extends AbstractActivity{

	private UserMediator userMediator;
	private GroupMediator groupMediator;
	private RadioGroup radioGroup;
	private ExtendedListView listview;
	private List<GroupActivityInfo> groupActivityList ,myGroupActivityList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupactivity_activity);
		//获取usermediator
		userMediator = (UserMediator) this.mediatorManager.getMediator("UserMediator");
		groupMediator = (GroupMediator) this.mediatorManager.getMediator("GroupMediator");
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		listview = (ExtendedListView) findViewById(R.id.group_activity_listview);
		// The fetch runs off the main thread; an MCException is printed and nothing else happens.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					GroupActivityInfo result = groupMediator.getGroupActivityInfo("100069");
					System.out.println(result.toString());
				} catch (MCException e) {
					System.out.println(e);
					e.printStackTrace();
				}
			}
		}).start();
		// Only the radiobutton_myatcivity id starts a fetch; any other checked id does nothing.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_myatcivity:
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								groupMediator.getGroupActivityInfo("100069");
							} catch (MCException e) {
								System.out.println(e);
								e.printStackTrace();
							}
						}
					}).start();
					break;

				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * The public method taking a View matches the form Android uses for a layout onClick handler,
	 * and it defers to the default back behavior.
	 */
	public void onClickBack(View v){
		onBackPressed();
		
	}
	

}
