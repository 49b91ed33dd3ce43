/*
 * Runs the group features end to end on Robolectric-built screens against the local server that
 * JobTest starts. Each test makes fresh users, creates groups through GroupMediator or the create
 * form, clicks through the group screens, and then checks the outcome through GroupMediator's
 * profile, notice and friend-list calls. The static helpers chain screens: each one opens a
 * screen, clicks the view that starts the next activity, and builds that activity from the intent
 * Robolectric recorded. Screens act for whoever logged in last, so tests register the other users
 * first and call logIn last. Work after a click runs on background threads, so checks poll with
 * waitUntil or until while the main looper idles.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.group.GroupNoticeType;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.dynamic.DynamicTimelineActivity;
import com.daldania.xunle.view.group.GroupCreateActivity;
import com.daldania.xunle.view.chat.NoticeMessageActivity;
import com.daldania.xunle.view.group.GroupMemberActivity;
import com.daldania.xunle.view.group.GroupMemberOprationActivity;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.group.GroupReportDialogActivity;
import com.daldania.xunle.view.group.GroupSettingActivity;
import com.daldania.xunle.view.group.GroupValidateDialogActivity;
import com.daldania.xunle.view.group.GroupValidateInfoActivity;
import com.daldania.xunle.view.setting.friends.FavouriteGroupActivity;
import com.daldania.xunle.view.setting.friends.FriendsGroupInfo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Area I: groups, as the group screens call GroupMediator. */
public class GroupJobsTest extends JobTest {

	/**
	 * Looks the mediator up again on every call; the Class.cast in mediator throws
	 * ClassCastException if the key holds another type.
	 */
	static GroupMediator groups() {
		return mediator(MediatorManager.GROUP_MEDIATOR_KEY, GroupMediator.class);
	}

	/** I1 as GroupCreateActivity does it; the newest of "创建的群" (rows with a status) in the owner's friends list. */
	static String createGroup(User owner, String name) throws Exception {
		// Passes the owner's tag, not the uid, as the first argument, as aUserJoinsAtMostSixGroups
		// does. The other arguments are fixed sample data, so only the name differs between
		// groups.
		groups().createGroup(owner.getTag(), name, "周末徒步", "北京朝阳", 39.9, 116.4, 0, "");
		String id = null;
		// The loop keeps overwriting id, so the last matching row in list order wins. Only the
		// first page of 20 rows is scanned.
		for (FriendsGroupInfo row : friendsList(owner)) {
			if (row.getDataType() == 1 && row.getGroup_status() == 1) {
				id = row.getGroup_id();
			}
		}
		// The name check makes sure the row picked is the group just made and not an older group
		// of the same owner.
		assertEquals(name, profile(owner, id).getGroup().getGroupName());
		return id;
	}

	static List<FriendsGroupInfo> friendsList(User user) throws MCException {
		// Asks for the first page of at most 20 rows, with an empty string as the second argument.
		return mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class).getFriendsPaged(user.getUid(), "", 20).getDataList();
	}

	/** A new group (anyone may join until I10 says otherwise) with a second member. */
	static String openGroupWith(User owner, User member) throws Exception {
		// Putting the owner's uid in the name keeps each owner's group name distinct, and
		// groupScreen and members wait for that exact text.
		String gid = createGroup(owner, "开放群" + owner.getUid());
		// The join goes straight through with an empty message because a new group does not need
		// validation, as i1 asserts.
		groups().applyJoinGroup(member.getUid(), gid, "");
		return gid;
	}

	/**
	 * Role and focus in the returned profile are seen from this viewer, which is why tests pass
	 * the user whose role they check.
	 */
	private static GroupProfileInfo profile(User viewer, String gid) throws MCException {
		return profile(viewer.getUid(), gid);
	}

	private static GroupProfileInfo profile(String uid, String gid) throws MCException {
		return groups().getGroupProfile(uid, gid);
	}

	/** I1 on GroupCreateActivity's form (opened directly, as the other I1 paths call createGroup); the group is in my friends list. */
	@Test
	public void i1CreateGroupShowsInMyFriendsList() throws Exception {
		final User me = logIn();
		// The form is built with no intent extras, so it is in create mode; i2 builds it from the
		// settings screen's intent to get edit mode.
		GroupCreateActivity form = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
		form.findViewById(R.id.avatar_imageview).performClick();
		ProfileJobsTest.pickPicture(form);
		form.findViewById(R.id.location_textview).performClick();
		// Hands the location picker's intent back to the form with RESULT_OK and the extras a
		// picker returns, which fills in the place without opening a map.
		Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("address", "北京朝阳").putExtra("lat", 39.9).putExtra("lng", 116.4));
		((EditText) form.findViewById(R.id.name_edittext)).setText("徒步群");
		((EditText) form.findViewById(R.id.summary_edittext)).setText("周末一起去徒步吧");
		// Submitting runs in the background, so the friends list is polled below rather than read
		// once.
		form.findViewById(R.id.submit_button).performClick();
		// A one-element array lets the anonymous Callable hand out the id, because captured locals
		// must be final.
		final String[] gid = new String[1];
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				for (FriendsGroupInfo row : friendsList(me)) {
					// Any group row (dataType 1) counts, whatever its status. That is enough here
					// because the user is new and this is its only group.
					gid[0] = row.getDataType() == 1 ? row.getGroup_id() : gid[0];
				}
				return gid[0] != null;
			}
		});
		GroupProfileInfo p = profile(me, gid[0]);
		assertEquals("徒步群", p.getGroup().getGroupName());
		// 2 is the creator's role. Elsewhere in this class a joiner has 0, a manager 1 and an
		// outsider 3.
		assertEquals(2, p.getRole());
		assertEquals("周末一起去徒步吧", p.getGroup().getReplaceIntroduce());
		// A new group comes out verified and open to join without validation, which openGroupWith
		// relies on.
		assertTrue(p.getGroup().isVerified());
		assertFalse(p.getGroup().isNeedValidate());
	}

	/** I2: the owner's settings screen "修改资料" opens the form in edit mode; a new name and place reach the server. */
	@Test
	public void i2EditGroupInfo() throws Exception {
		final User me = logIn();
		final String gid = createGroup(me, "旧名");
		// Only the owner's settings screen offers the modify row clicked next.
		GroupSettingActivity settings = settings(gid, "旧名");
		settings.findViewById(R.id.group_modify_data_rela).performClick();
		// The form is built from the intent the settings screen started, so it gets the edit-mode
		// extras.
		GroupCreateActivity form = Robolectric.buildActivity(GroupCreateActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.avatar_imageview).performClick(); // createGroup's group has no avatar and too short a summary for the form
		ProfileJobsTest.pickPicture(form);
		((EditText) form.findViewById(R.id.name_edittext)).setText("新名");
		((EditText) form.findViewById(R.id.summary_edittext)).setText("周末一起去爬山吧");
		form.findViewById(R.id.location_textview).performClick();
		Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("address", "上海").putExtra("lat", 31.2).putExtra("lng", 121.4));
		form.findViewById(R.id.submit_button).performClick();
		// The wait is on the name alone; the address is read once afterwards, since one submit
		// saves both.
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				return "新名".equals(profile(me, gid).getGroup().getGroupName());
			}
		});
		assertEquals("上海", profile(me, gid).getGroup().getAddress());
	}

	/** GroupProfileActivity once it shows the group's name. */
	static GroupProfileActivity groupScreen(String gid, final String name) throws Exception {
		// The group screen needs only the group id in GROUP_UID and loads the rest itself.
		GroupProfileActivity screen = Robolectric.buildActivity(GroupProfileActivity.class,
				new Intent().putExtra(GroupProfileActivity.GROUP_UID, gid)).setup().get();
		final TextView text = (TextView) screen.findViewById(R.id.other_profile_nickname);
		// The nickname view shows the name only after the profile load ends, so it serves as the
		// signal that the screen is ready.
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text.getText().toString());
			}
		});
		return screen;
	}

	/** GroupSettingActivity as the group screen's settings button opens it for the logged-in user. */
	static GroupSettingActivity settings(String gid, String name) throws Exception {
		// Settings are reached the way a user gets there, so the settings screen shows the options
		// that go with the logged-in user's role.
		GroupProfileActivity screen = groupScreen(gid, name);
		screen.findViewById(R.id.group_setting_imageView).performClick();
		return Robolectric.buildActivity(GroupSettingActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	/** Presses the settings screen's quit/dismiss button and confirms in its dialog. */
	private static void confirmOperation(final GroupSettingActivity settings) throws Exception {
		// The same button quits for a member and dismisses for the owner. The dialog's okButton
		// confirms it.
		settings.findViewById(R.id.group_opration).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		// The settings screen finishing is the only sign that the operation went through.
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return settings.isFinishing();
			}
		});
	}

	/**
	 * Creates the group as a registered owner and views it as the user logged in afterwards; a
	 * non-member sees the join button, and clicking it joins at once.
	 */
	@Test
	public void i3i4GroupProfileScreenThenJoinFromIt() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "看看群");
		GroupProfileActivity screen = groupScreen(gid, "看看群");
		assertEquals(gid, ((TextView) screen.findViewById(R.id.group_profile_uid)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.group_join_imageView).getVisibility());
		screen.findViewById(R.id.group_join_imageView).performClick();
		// Final copies for the anonymous Callable below.
		final String uid = me.getUid(), group = gid;
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				return profile(uid, group).getRole() == 0;
			}
		});
		// Two members: the owner and the user who just joined.
		assertEquals(2, profile(uid, gid).getGroup().getMemberCount());
	}

	/** Rule: a user in 6 groups is told so when joining another, and is not added. */
	@Test
	public void aUserJoinsAtMostSixGroups() throws Exception {
		User owner = register(newPhone()), me = logIn();
		// Six groups made through the mediator as this user bring it to the limit before the
		// seventh join.
		for (int i = 0; i < 6; i++) {
			groups().createGroup(me.getTag(), "我的群" + i, "周末徒步", "北京朝阳", 39.9, 116.4, 0, "");
		}
		String gid = createGroup(owner, "第七群");
		groupScreen(gid, "第七群").findViewById(R.id.group_join_imageView).performClick();
		// The toast is read right after the click, so the limit check has to answer before any
		// background work. Role 3 shows the user was not added.
		assertEquals("目前仅能加入6个群组", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(3, profile(me, gid).getRole());
	}

	/** I5: the group screen's follow button follows, pressed again it unfollows. */
	@Test
	public void i5FollowAndUnfollowGroup() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "关注群");
		GroupProfileActivity screen = groupScreen(gid, "关注群");
		// The same button toggles, so the second click below unfollows. Each state is checked on
		// the server after its toast.
		screen.findViewById(R.id.group_attention_imageView).performClick();
		until(ProfileJobsTest.toast("已关注"));
		assertTrue(profile(me, gid).isFocus());
		screen.findViewById(R.id.group_attention_imageView).performClick();
		until(ProfileJobsTest.toast("已取消关注"));
		assertFalse(profile(me, gid).isFocus());
	}

	/** I6: the group screen's activity entry opens the group's feed; a row names the activity's creator, and its praise avatar opens the praiser's profile. */
	@Test
	public void i6GroupActivityFeedFromTheGroupScreen() throws Exception {
		User me = logIn();
		// Gives the user a nickname so the feed row can be recognised by it; the remaining
		// arguments are fixed.
		new com.daldania.xunle.account.AccountServiceImpl().uploadFile(me.getUid(), "小明", "1995-05-01", "", 1);
		String gid = createGroup(me, "时间轴群");
		String act = GroupActivityJobsTest.publish(me, gid, "2099-05-01 09:00:00");
		// Praising its own activity puts exactly one avatar, the user's, in the row's praise grid.
		mediator(MediatorManager.GROUP_MEDIATOR_KEY, GroupMediator.class).praiseActivity(me.getUid(), act);
		DynamicTimelineActivity feed = feed(gid, "时间轴群");
		ListView rows = (ListView) feed.findViewById(R.id.timelineListView);
		// The adapter's positions include the header views, so the first data row sits at
		// getHeaderViewsCount(), for example 1 with one header.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("小明", ((TextView) row.findViewById(R.id.group_dynamic_user_nickname)).getText().toString());
		GridView praisers = (GridView) row.findViewById(R.id.praiseGridView);
		praisers.getAdapter().getView(0, null, praisers).findViewById(R.id.avatarImageView).performClick();
		// The praiser's profile is opened with its uid in the o_uid extra.
		assertEquals(me.getUid(), Shadows.shadowOf(feed).getNextStartedActivity().getStringExtra("o_uid"));
		final User other = logIn(); // a non-member (role 3): the join button in the list header applies to join
		rows = (ListView) feed(gid, "时间轴群").findViewById(R.id.timelineListView);
		// The join button is in the last header, at getHeaderViewsCount() - 1.
		View join = rows.getAdapter().getView(rows.getHeaderViewsCount() - 1, null, rows).findViewById(R.id.joinImageButton);
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		final String group = gid;
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				return profile(other, group).getRole() == 0;
			}
		});
	}

	/** The group's feed, opened from the activity entry of its group screen, once its header names the group. */
	private static DynamicTimelineActivity feed(String gid, final String name) throws Exception {
		GroupProfileActivity screen = groupScreen(gid, name);
		// The feed is built from the intent the group screen started, and its header title is
		// polled, like the group screen's nickname, until it names the group.
		screen.findViewById(R.id.group_activities_imageView).performClick();
		DynamicTimelineActivity feed = Robolectric.buildActivity(DynamicTimelineActivity.class,
				Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		final TextView title = (TextView) feed.findViewById(R.id.nickNameTextView);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(title.getText().toString());
			}
		});
		return feed;
	}

	/** On GroupMemberActivity: "管理", the action on GroupMemberOprationActivity, then tick the user's row and confirm. */
	private static void onMember(GroupMemberActivity screen, int action, User user) throws Exception {
		// "管理" starts GroupMemberOprationActivity for a result. The chosen action sets that
		// result, and receiveResult hands it back to the member screen, which then takes row
		// ticks.
		screen.findViewById(R.id.title_bar_rightTextview).performClick();
		Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
		GroupMemberOprationActivity menu = Robolectric.buildActivity(GroupMemberOprationActivity.class, ask).setup().get();
		menu.findViewById(action).performClick();
		Shadows.shadowOf(screen).receiveResult(ask, Shadows.shadowOf(menu).getResultCode(), Shadows.shadowOf(menu).getResultIntent());
		ListView list = (ListView) screen.findViewById(R.id.group_member_listview);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by uid. If no row matches, nothing is ticked, but the confirm click
			// still runs.
			if (user.getUid().equals(((Person) list.getItemAtPosition(i)).getUid())) {
				// Clicks with a freshly inflated row view, passing the position as the id too.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		screen.findViewById(R.id.group_member_right_check).performClick();
	}

	/** GroupMemberActivity as the group screen's member row opens it, once it lists the group's three members. */
	private static GroupMemberActivity members(String gid, String name) throws Exception {
		// The member screen is built from the intent the group screen's member row started.
		GroupProfileActivity group = groupScreen(gid, name);
		group.findViewById(R.id.group_member_rela).performClick();
		GroupMemberActivity screen = Robolectric.buildActivity(GroupMemberActivity.class, Shadows.shadowOf(group).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.group_member_listview);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs exactly three rows, so this helper fits only groups of the owner
				// and two others, as in i7.
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		return screen;
	}

	/** I7: the owner opens the members from the group screen and makes one member a manager, who then removes another. */
	@Test
	public void i7MembersManagersAndRemoval() throws Exception {
		String phone = newPhone();
		// The phone is kept so the test can later log in as a, who registers first; the owner's
		// logIn comes last, so the owner drives the screens.
		User a = register(phone), b = register(newPhone()), owner = logIn();
		final String gid = openGroupWith(owner, a);
		groups().applyJoinGroup(b.getUid(), gid, "");
		// Called before the member list opens; as manageBeforeMembersLoadKeepsTheMemberScreen
		// shows, the members stay unloaded without a location fix.
		NearbyJobsTest.here();
		GroupMemberActivity screen = members(gid, "开放群" + owner.getUid());
		final ListView list = (ListView) screen.findViewById(R.id.group_member_listview);
		onMember(screen, R.id.group_member_setting, a);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list runs owner, managers, members, so a lands at position 1 once promoted.
				return ((Person) list.getItemAtPosition(1)).getGroupLevel(gid) == GroupMemberActivity.GROUP_MANAGER;
			}
		});
		for (int i = 0; i < 3; i++) { // owner, manager, member: each heads its section
			assertEquals(View.VISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.group_member_title_linear).getVisibility());
		}
		// Logging in as a makes the next member screen act for the new manager.
		mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).login(phone, "secret");
		final GroupMemberActivity mine = members(gid, "开放群" + owner.getUid());
		// The action whose id is group_member_del_manager removes b, the ticked row, leaving two
		// rows.
		onMember(mine, R.id.group_member_del_manager, b);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) mine.findViewById(R.id.group_member_listview)).getAdapter().getCount() == 2;
			}
		});
		// a keeps the manager role 1, and b is an outsider again with role 3.
		assertEquals(1, profile(a, gid).getRole());
		assertEquals(3, profile(b, gid).getRole());
	}

	@Test
	public void i8InviteFriendsIntoGroupOnTheFriendPicker() throws Exception {
		final User friend = register(newPhone()), me = logIn();
		String gid = createGroup(me, "邀请群");
		FriendMediator friends = mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class);
		// The follows go both ways before the invite picker opens from the group screen.
		friends.addFollow(me.getUid(), friend.getUid());
		friends.addFollow(friend.getUid(), me.getUid());
		GroupProfileActivity screen = groupScreen(gid, "邀请群");
		screen.findViewById(R.id.invite_linearLayout).performClick();
		GroupActivityJobsTest.inviteAllFriends(Shadows.shadowOf(screen).getNextStartedActivity());
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				List<GroupNotice> got = groups().fetchNoticeInfo(friend.getUid(), 0, 20).getNotices();
				// A null list means the notices have not arrived yet. Index 0 is taken as the
				// newest notice.
				return got != null && got.get(0).getType() == GroupNoticeType.INVITE;
			}
		});
	}

	@Test
	public void i9MuteGroupNoticesOnItsSettingsScreen() throws Exception {
		final User me = logIn();
		final String gid = createGroup(me, "免打扰群");
		// The toggle's effect is checked in the local BlockNoticeGroupCache, not on the server.
		settings(gid, "免打扰群").findViewById(R.id.group_toggle).performClick();
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return BlockNoticeGroupCache.getBlocksList(me.getUid(), true).contains(gid);
			}
		});
	}

	/** I10: the owner's settings screen opens the validation choice; "需要身份验证" holds on the server, and an applicant's
	 * join (I4) then goes through the validation message screen and waits. */
	@Test
	public void i10OwnerRequiresValidationThenApplicantsWait() throws Exception {
		User owner = logIn();
		String gid = createGroup(owner, "审核群");
		GroupSettingActivity settings = settings(gid, "审核群");
		// The validation row starts the choice screen for a result. The option is clicked by its
		// text, since it has no id.
		settings.findViewById(R.id.group_id_validate_rela).performClick();
		Intent ask = Shadows.shadowOf(settings).getNextStartedActivity();
		final GroupValidateDialogActivity choice = Robolectric.buildActivity(GroupValidateDialogActivity.class, ask).setup().get();
		withText(choice, "Group need validate").performClick();
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return choice.isFinishing();
			}
		});
		// The settings screen updates its label only once the choice screen's result is passed
		// back here.
		Shadows.shadowOf(settings).receiveResult(ask, Shadows.shadowOf(choice).getResultCode(), Shadows.shadowOf(choice).getResultIntent());
		assertEquals("需要身份验证", ((TextView) settings.findViewById(R.id.text_validate)).getText().toString());
		// Asserts the server's isOpen flag after the choice is saved.
		assertTrue(profile(owner, gid).getGroup().isOpen());
		User me = logIn();
		GroupProfileActivity screen = groupScreen(gid, "审核群");
		// With validation on, the join button opens GroupValidateInfoActivity instead of joining
		// at once as in i3i4.
		screen.findViewById(R.id.group_join_imageView).performClick();
		GroupValidateInfoActivity apply = Robolectric.buildActivity(GroupValidateInfoActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) apply.findViewById(R.id.validate_info_editText)).setText("想加入");
		apply.findViewById(R.id.send_textview).performClick();
		until(ProfileJobsTest.toast("您的入群申请已发送成功"));
		// The applicant stays an outsider (role 3) while the owner's newest notice is the
		// application.
		assertEquals(3, profile(me, gid).getRole());
		assertEquals(GroupNoticeType.APPLY, groups().fetchNoticeInfo(owner.getUid(), 0, 20).getNotices().get(0).getType());
		assertEquals("申请加入的群", friendsList(me).get(0).getTitle());
	}

	/** I11: a member quits on the group's settings screen, confirming in the dialog. */
	@Test
	public void i11QuitGroup() throws Exception {
		User owner = register(newPhone()), me = logIn();
		// The second user, logged in last, is the member who presses quit.
		String gid = openGroupWith(owner, me);
		confirmOperation(settings(gid, "开放群" + owner.getUid()));
		// After quitting, the user is an outsider again, and the owner's newest notice is QUIT.
		assertEquals(3, profile(me, gid).getRole());
		assertEquals(GroupNoticeType.QUIT, groups().fetchNoticeInfo(owner.getUid(), 0, 20).getNotices().get(0).getType());
	}

	/** I12: the owner dismisses the group on its settings screen, confirming in the dialog. */
	@Test
	public void i12DismissGroupThenProfileSaysDissolved() throws Exception {
		User me = logIn();
		String gid = createGroup(me, "解散群");
		confirmOperation(settings(gid, "解散群"));
		try {
			profile(me, gid);
			// fail() throws AssertionError, which the catch below does not take, so a profile that
			// still loads ends the test.
			fail();
		} catch (MCException e) {
			// The test expects error code -64 from a dismissed group's profile.
			assertEquals(-64, e.getErrorCode());
		}
	}

	/** I13: the group screen's report button opens the report dialog; reporting succeeds. */
	@Test
	public void i13ReportGroup() throws Exception {
		User owner = register(newPhone());
		logIn();
		GroupProfileActivity screen = groupScreen(createGroup(owner, "举报群"), "举报群");
		screen.findViewById(R.id.group_profile_report).performClick();
		// The report option is found by its text, since it has no id; success is shown only by a
		// toast.
		withText(Robolectric.buildActivity(GroupReportDialogActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get(),
				"Group report").performClick();
		until(ProfileJobsTest.toast("举报成功"));
	}

	/** I14: FavouriteGroupActivity (no entry in the tree, so opened directly) lists the followed group; its row opens the group. */
	@Test
	public void i14MyFollowedGroups() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "我关注的群");
		// The group is followed through the mediator, and the screen is opened with no intent.
		groups().focusGroup(me.getUid(), gid);
		FavouriteGroupActivity screen = Robolectric.buildActivity(FavouriteGroupActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.favGroupListview);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getItemAtPosition(2) instanceof GroupInfo; // below the pull header and the count header
			}
		});
		// The row's nickname is read from a freshly inflated view at that position.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("我关注的群", ((TextView) row.findViewById(R.id.fav_group_list_item_nickname)).getText().toString());
		// Clicking the row must start the group screen for the followed group's id.
		list.performItemClick(row, 2, 2);
		assertEquals(gid, Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra(GroupProfileActivity.GROUP_UID));
	}

	// ---- rules the jobs rest on

	@Test
	public void onlyTheOwnerDismissesAndOwnerCannotQuit() throws Exception {
		// The member is registered first and the owner logs in last; both refusals below use
		// direct mediator calls.
		User member = register(newPhone()), owner = logIn();
		String gid = openGroupWith(owner, member);
		try {
			groups().dismissGroup(member.getUid(), gid);
			fail();
		} catch (MCException e) {
			// Both refusals report the same error code, -1.
			assertEquals(-1, e.getErrorCode());
		}
		try {
			groups().quitGroup(owner.getUid(), gid);
			fail();
		} catch (MCException e) {
			assertEquals(-1, e.getErrorCode());
		}
	}

	/** With no location fix the members stay unloaded; choosing an action after "管理" then leaves the screen browsing. */
	@Test
	public void manageBeforeMembersLoadKeepsTheMemberScreen() throws Exception {
		// No location fix is set up here, unlike i7, so the member list never loads.
		User owner = logIn();
		String gid = createGroup(owner, "无位置群");
		GroupProfileActivity group = groupScreen(gid, "无位置群");
		group.findViewById(R.id.group_member_rela).performClick();
		GroupMemberActivity screen = Robolectric.buildActivity(GroupMemberActivity.class, Shadows.shadowOf(group).getNextStartedActivity()).setup().get();
		// Waits for the loading dialog to close. until fails the test if it is still showing after
		// about 20 s.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		screen.findViewById(R.id.title_bar_rightTextview).performClick();
		Intent ask = Shadows.shadowOf(screen).getNextStartedActivity();
		GroupMemberOprationActivity menu = Robolectric.buildActivity(GroupMemberOprationActivity.class, ask).setup().get();
		menu.findViewById(R.id.group_member_setting).performClick();
		Shadows.shadowOf(screen).receiveResult(ask, Shadows.shadowOf(menu).getResultCode(), Shadows.shadowOf(menu).getResultIntent());
		// The title still reads "管理", so the screen did not switch to picking members.
		assertEquals("管理", ((TextView) screen.findViewById(R.id.title_bar_rightTextview)).getText().toString());
	}

	/** The owner agrees to a join request on the notice screen; the applicant is a member. */
	@Test
	public void ownerApprovesApplicationAndApplicantJoins() throws Exception {
		final User me = register(newPhone()), owner = logIn();
		final String gid = createGroup(owner, "批准群");
		// The group's validation setting is changed before the application, so the application
		// reaches the owner as a notice.
		groups().setGroupValidate(owner.getUid(), gid, "0");
		groups().applyJoinGroup(me.getUid(), gid, "");
		NoticeMessageActivity screen = Robolectric.buildActivity(NoticeMessageActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.message_listview);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Position 1 holds a GroupNotice only once the notices have loaded; position 0 is
				// not a notice.
				return list.getItemAtPosition(1) instanceof GroupNotice;
			}
		});
		// Clicks the first "同意" on the screen, which belongs to the newest notice; me's role
		// becoming 0 shows the approval reached the server.
		withText(screen, "同意").performClick();
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				return profile(me, gid).getRole() == 0;
			}
		});
	}
}
