/*
 * Runs group activities end to end under Robolectric. publish posts an activity straight to the
 * create endpoint, and openActivity opens its profile screen and waits for the first load. The
 * tests drive the publish form, sign-up, the applicant list, the activity lists and friend
 * invitation, then read results back through groups(). Groups come from GroupJobsTest's
 * createGroup and openGroupWith. waitUntil is the shared polling loop, also used by
 * FriendJobsTest; it advances real time and the main looper together, so both background replies
 * and posted UI work can land.
 */
package com.daldania.xunle.jobs;

import static com.daldania.xunle.jobs.GroupJobsTest.createGroup;
import static com.daldania.xunle.jobs.GroupJobsTest.groups;
import static com.daldania.xunle.jobs.GroupJobsTest.openGroupWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.group.GroupActivityProfileInfo;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUploadUtil;
import com.daldania.xunle.view.groupactivities.ApplyActivitiesListActivity;
import com.daldania.xunle.view.groupactivities.CostWheelViewDialog;
import com.daldania.xunle.view.groupactivities.GroupActivitiesContactActivity;
import com.daldania.xunle.view.groupactivities.GroupActivitiesNameActivity;
import com.daldania.xunle.view.groupactivities.GroupActivitiesProfileActivity;
import com.daldania.xunle.view.groupactivities.GroupActivityFriendActivity;
import com.daldania.xunle.view.groupactivities.GroupActivityListActivity;
import com.daldania.xunle.view.groupactivities.GroupPublishActivity;
import com.daldania.xunle.view.groupactivities.JoinGroupActivitiesActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Area J: group activities, as GroupPublishActivity, the activity screens and GroupMediator run them. */
public class GroupActivityJobsTest extends JobTest {

	/** J1 as GroupPublishActivity's PublishActivityInfoRunnable sends it (begin_time in milliseconds); the act_id of the reply. */
	static String publish(User owner, String gid, String begin) throws Exception {
		// A four-byte temp file with a .jpg suffix gives uploadImagePair a real file for both
		// image parts.
		File pic = File.createTempFile("act", ".jpg");
		Files.write(pic.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		// begin is parsed as yyyy-MM-dd HH:mm:ss in the default time zone and sent as epoch
		// milliseconds. The field and value arrays pair up by index, so they must keep the same
		// length and order.
		String reply = ImageUploadUtil.uploadImagePair(ApiEndpoints.createActUrl(), pic.getPath(), pic.getPath(),
				new String[] { "group_id", "uid", "begin_time", "name", "desc", "lng", "lat", "location", "cost_female", "cost_male",
						"contact_way", "limit_type", "city_name", "city_code" },
				new String[] { gid, owner.getUid(), new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(begin).getTime() + "", "登山", "一起爬香山", "116.2", "39.99", "香山公园", "100", "50", "老王-13800000000", "1",
						"北京", "010" });
		// The reply's data member is itself a JSON string, so it is parsed a second time to reach
		// act_id; a missing act_id gives an empty id.
		String id = new JSONObject(new JSONObject(reply).optString("data")).optString("act_id");
		// Stored under act_id in preferences, the key j1 reads after publishing from the form.
		PreferenceHelper.saveString("act_id", id);
		return id;
	}

	/** GroupActivityFriendActivity (group or activity mode) as the intent opens it: tick all friends, then invite. */
	static void inviteAllFriends(Intent pick) throws Exception {
		// The intent selects group or activity mode and the id. The list must have at least one
		// friend before all_checkbox is clicked, or nothing would be ticked.
		GroupActivityFriendActivity screen = Robolectric.buildActivity(GroupActivityFriendActivity.class, pick).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.group_member_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		screen.findViewById(R.id.all_checkbox).performClick();
		screen.findViewById(R.id.ask_imagebutton).performClick();
	}

	static void waitUntil(Callable<Boolean> done) throws Exception {
		// Up to 60 rounds. Each sleeps 100 ms of real time for background threads and advances the
		// main looper 100 ms for posted UI work, so a condition gets about 6 seconds. The last
		// call asserts, so a timeout fails the test.
		for (int i = 0; i < 60 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.call());
	}

	/** On the publish form: the field opens GroupActivitiesNameActivity, which saves the text back. */
	private static void typeInto(GroupPublishActivity form, int field, int edit, String text) throws Exception {
		// The form opens the input screen for a result. The input is built from that intent,
		// filled and saved with its title-bar button, and its result is handed back to the form
		// with receiveResult.
		form.findViewById(field).performClick();
		Intent ask = shadowOf(form).getNextStartedActivity();
		GroupActivitiesNameActivity input = Robolectric.buildActivity(GroupActivitiesNameActivity.class, ask).setup().get();
		((EditText) input.findViewById(edit)).setText(text);
		input.findViewById(R.id.title_bar_rightTextview).performClick();
		shadowOf(form).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/** J1 on the publish form: cover, name, introduction, time, place, limit, costs, and contacts from the contact picker; publishing
	 * offers to invite friends for this group; the activity then stands on the server. */
	@Test
	public void j1PublishGroupActivity() throws Exception {
		User me = logIn();
		String gid = createGroup(me, "活动群");
		// The form is opened for this group through the group_profile_info_id extra.
		GroupPublishActivity form = Robolectric.buildActivity(GroupPublishActivity.class, new Intent().putExtra("group_profile_info_id", gid)).setup().get();
		withText(form, "Upload avatar").performClick();
		// pickPicture answers the picture request the avatar button started.
		ProfileJobsTest.pickPicture(form);
		typeInto(form, R.id.group_activities_name_textview, R.id.group_activities_input_name_edittext, "香山登山");
		typeInto(form, R.id.group_activities_introduce_txt, R.id.group_activities_input_introduce_edittext, "周六一起去爬香山，山顶野餐，欢迎大家报名参加");
		form.findViewById(R.id.group_activities_time_txt).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2099, 4, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		withText(form, "Pick location").performClick();
		// The map picker's result is supplied directly: address, coordinates and a snapshot path.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", "香山公园")
				.putExtra("Latitude", 39.99).putExtra("Longitude", 116.2).putExtra("path", File.createTempFile("map", ".jpg").getPath()));
		withText(form, "Set limit").performClick();
		ListView limits = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picks the second limit choice, at position 1.
		limits.performItemClick(limits.getAdapter().getView(1, null, limits), 1, 1);
		form.findViewById(R.id.group_activities_cost_txt).performClick();
		Intent ask = shadowOf(form).getNextStartedActivity();
		CostWheelViewDialog cost = Robolectric.buildActivity(CostWheelViewDialog.class, ask).setup().get();
		((NumberPicker) cost.findViewById(R.id.wheel1)).setValue(3);
		cost.findViewById(R.id.wheel_time_ok).performClick();
		shadowOf(form).receiveResult(ask, shadowOf(cost).getResultCode(), shadowOf(cost).getResultIntent());
		form.findViewById(R.id.group_activities_contact_txt).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		GroupActivitiesContactActivity picker = Robolectric.buildActivity(GroupActivitiesContactActivity.class, pick).setup().get();
		((EditText) picker.findViewById(R.id.group_activities_contact_name)).setText("老王");
		((EditText) picker.findViewById(R.id.group_activities_contact_phone)).setText("13800000000");
		// add puts the typed contact in the list before ok returns it; the form then shows name,
		// two spaces and phone.
		picker.findViewById(R.id.group_activities_contact_add).performClick();
		picker.findViewById(R.id.group_activities_contact_ok).performClick();
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("老王  13800000000", ((TextView) form.findViewById(R.id.group_activities_contact_txt)).getText().toString());
		// The title bar's right button publishes. The wait ends when the follow-up dialog's
		// positive button reads 邀请.
		form.findViewById(R.id.title_bar_rightTextview).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Button invite = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
				return invite != null && "邀请".equals(invite.getText().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting starts the friend picker for this group, carrying group_id.
		assertEquals(gid, shadowOf(form).getNextStartedActivity().getStringExtra("group_id"));
		GroupActivityProfileInfo p = groups().getGroupActivityProfile(me.getUid(), PreferenceHelper.getString3("act_id", ""));
		assertEquals("香山登山", p.getActivity().getReplaceName());
		assertEquals("老王", p.getActivity().getContacts().get(0).getName());
		// me, the publisher, is the only user, and the apply count must be 1.
		assertEquals(1, p.getActivity().getApplyNum());
		assertEquals("30", p.getActivity().getCostMale());
		assertEquals("0", p.getActivity().getCostFemale());
	}

	@Test
	public void j2ViewGroupActivityOnItsScreen() throws Exception {
		User me = logIn();
		String act = publish(me, createGroup(me, "看活动群"), "2099-05-01 09:00:00");
		GroupActivitiesProfileActivity screen = openActivity(act);
		// The address comes from the location field publish sends.
		assertEquals("香山公园", ((TextView) screen.findViewById(R.id.group_activities_address_txt)).getText().toString());
		// A start in 2099 keeps the timed-out label hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.time_out_textview).getVisibility());
	}

	@Test
	public void j3SignUpFromTheActivityScreen() throws Exception {
		User owner = register(newPhone()), me = logIn();
		// openGroupWith makes me a member of owner's group before the activity is published.
		String gid = openGroupWith(owner, me);
		final String act = publish(owner, gid, "2099-05-01 09:00:00");
		GroupActivitiesProfileActivity profile = openActivity(act);
		profile.findViewById(R.id.join_textview).performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		assertEquals(JoinGroupActivitiesActivity.class.getName(), next.getComponent().getClassName());
		final JoinGroupActivitiesActivity join = Robolectric.buildActivity(JoinGroupActivitiesActivity.class, next).setup().get();
		withText(join, "Join group acitivities").performClick();
		// The join screen finishing is taken as the sign-up being done.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return join.isFinishing();
			}
		});
		// My view of the activity must then report one seat.
		assertEquals(1, groups().getGroupActivityProfile(me.getUid(), act).getActivity().getSeatCount());
	}

	@Test
	public void j4ApplicantsListScreen() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = openGroupWith(owner, me);
		String act = publish(owner, gid, "2099-05-01 09:00:00");
		// Sign-up goes through the mediator here. The applicant list must then reach exactly 2
		// rows.
		groups().joinGroupActivity(act, me.getUid());
		GroupActivitiesProfileActivity profile = openActivity(act);
		withText(profile, "Enter apply list activity").performClick();
		ApplyActivitiesListActivity screen = Robolectric.buildActivity(ApplyActivitiesListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.group_activities_apply_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
	}

	/** The list screen's next list after old, once it shows the activity first (or, for null, no activity); returns it. */
	private static Object listed(final ListView list, final String act, final Object old) throws Exception {
		// Lists are told apart by adapter identity: while the old adapter stays, row is null and
		// the wait goes on. The activity is expected at position 1. With act null, the wait ends
		// on a new adapter whose position 1 holds no GroupActivityInfo.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Object row = list.getAdapter() == old ? null : list.getItemAtPosition(1);
				return act == null ? list.getAdapter() != old && !(row instanceof GroupActivityInfo)
						: row instanceof GroupActivityInfo && act.equals(((GroupActivityInfo) row).getActivityId());
			}
		});
		return list.getAdapter();
	}

	/** J5: GroupActivityListActivity (no entry in the tree, so opened directly) lists the groups' activities and, on its
	 * other tab, mine; then the friend picker invites to the activity as the publish screen's dialog opens it. */
	@Test
	public void j5ActivityListsAndInviteFriends() throws Exception {
		final User owner = register(newPhone()), friend = register(newPhone());
		String gid = createGroup(owner, "邀请活动群");
		String act = publish(owner, gid, "2099-05-01 09:00:00");
		User me = logIn();
		groups().applyJoinGroup(me.getUid(), gid, "");
		GroupActivityListActivity lists = Robolectric.buildActivity(GroupActivityListActivity.class).setup().get();
		ListView list = (ListView) lists.findViewById(R.id.group_activity_listview);
		// First load of the opening tab, compared against no earlier adapter.
		Object shown = listed(list, act, null);
		// A pull refresh on the opening tab reloads the groups' activities, not mine.
		((ExtendedListView) list).startRefresh(true);
		shown = listed(list, act, shown);
		lists.findViewById(R.id.radiobutton_myatcivity).performClick();
		shown = listed(list, null, shown);
		// After joining, both tabs must list the activity.
		groups().joinGroupActivity(act, me.getUid());
		lists.findViewById(R.id.radiobutton_groupactivity).performClick();
		shown = listed(list, act, shown);
		lists.findViewById(R.id.radiobutton_myatcivity).performClick();
		listed(list, act, shown);
		FriendMediator friends = mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class);
		friends.addFollow(me.getUid(), friend.getUid());
		friends.addFollow(friend.getUid(), me.getUid());
		// me and friend follow each other, so the picker lists friend. The invitation notice
		// friend then gets must carry the activity name publish sent.
		inviteAllFriends(new Intent().putExtra(GroupActivityFriendActivity.KEY_TYPE, GroupActivityFriendActivity.TYPE_ACTIVITY).putExtra("group_id", gid));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				// Only the newest notice, at index 0, is checked.
				List<GroupNotice> got = groups().fetchNoticeInfo(friend.getUid(), 0, 20).getNotices();
				return got != null && "登山".equals(got.get(0).getContent());
			}
		});
	}

	// ---- rules

	/** The activity screen after its first load. */
	private static GroupActivitiesProfileActivity openActivity(String act) throws Exception {
		GroupActivitiesProfileActivity screen = Robolectric.buildActivity(GroupActivitiesProfileActivity.class,
				new Intent().putExtra(GroupActivitiesProfileActivity.KEY_ACTID, act)).setup().get();
		final TextView name = (TextView) screen.findViewById(R.id.nickname_textview);
		// publish always sends the name 登山, so that text in the nickname view marks the first load
		// as done.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "登山".equals(name.getText().toString());
			}
		});
		return screen;
	}

	@Test
	public void signUpIsClosedOnceTheActivityBeganAndForNonMembers() throws Exception {
		User owner = register(newPhone()), member = register(newPhone());
		String gid = openGroupWith(owner, member);
		// One activity already begun, in 2000, and one still ahead, in 2099, in the same group.
		String past = publish(owner, gid, "2000-01-01 09:00:00"), future = publish(owner, gid, "2099-05-01 09:00:00");
		logIn();
		for (String act : new String[] { past, future }) {
			GroupActivitiesProfileActivity screen = openActivity(act);
			screen.findViewById(R.id.join_textview).performClick();
			// For both, the join tap must start no screen.
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
		// Only the activity that has begun shows the timed-out label.
		assertEquals(View.VISIBLE, openActivity(past).findViewById(R.id.time_out_textview).getVisibility());
	}
}
