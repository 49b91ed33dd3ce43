package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.model.MemberPostBean;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.group.GroupNoticeType;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.dynamic.DynamicTimelineActivity;
import com.daldania.xunle.view.group.GroupCreateActivity;
import com.daldania.xunle.view.group.GroupMemberActivity;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.group.GroupSettingActivity;
import com.daldania.xunle.view.groupactivities.GroupActivityFriendActivity;
import com.daldania.xunle.view.setting.friends.FriendsGroupInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Area I: groups, as the group screens call GroupMediator. */
public class GroupJobsTest extends JobTest {

	static GroupMediator groups() {
		return mediator(MediatorManager.GROUP_MEDIATOR_KEY, GroupMediator.class);
	}

	/** I1 as GroupCreateActivity does it; the newest of "创建的群" (rows with a status) in the owner's friends list. */
	static String createGroup(User owner, String name) throws Exception {
		groups().createGroup(owner.getTag(), name, "周末徒步", "北京朝阳", 39.9, 116.4, 0, "");
		String id = null;
		for (FriendsGroupInfo row : friendsList(owner)) {
			if (row.getDataType() == 1 && row.getGroup_status() == 1) {
				id = row.getGroup_id();
			}
		}
		assertEquals(name, profile(owner, id).getGroup().getGroupName());
		return id;
	}

	static List<FriendsGroupInfo> friendsList(User user) throws MCException {
		return mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class).getFriendsPaged(user.getUid(), "", 20).getDataList();
	}

	/** A new group (anyone may join until I10 says otherwise) with a second member. */
	static String openGroupWith(User owner, User member) throws Exception {
		String gid = createGroup(owner, "开放群" + owner.getUid());
		groups().applyJoinGroup(member.getUid(), gid, "");
		return gid;
	}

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
		GroupCreateActivity form = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
		ProfileJobsTest.cropped(form);
		form.findViewById(R.id.location_textview).performClick();
		Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("address", "北京朝阳").putExtra("lat", 39.9).putExtra("lng", 116.4));
		((EditText) form.findViewById(R.id.name_edittext)).setText("徒步群");
		((EditText) form.findViewById(R.id.summary_edittext)).setText("周末一起去徒步吧");
		form.findViewById(R.id.submit_button).performClick();
		final String[] gid = new String[1];
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				for (FriendsGroupInfo row : friendsList(me)) {
					gid[0] = row.getDataType() == 1 ? row.getGroup_id() : gid[0];
				}
				return gid[0] != null;
			}
		});
		GroupProfileInfo p = profile(me, gid[0]);
		assertEquals("徒步群", p.getGroup().getGroupName());
		assertEquals(2, p.getRole());
		assertEquals("周末一起去徒步吧", p.getGroup().getOwnerUid());
		assertTrue(p.getGroup().isVerified());
		assertFalse(p.getGroup().isNeedValidate());
	}

	@Test
	public void i2EditGroupInfo() throws Exception {
		User me = logIn();
		String gid = createGroup(me, "旧名");
		groups().updateGroup(me.getTag(), gid, "新名", "新简介", "上海", "31.2", "121.4", 0, "");
		GroupProfileInfo p = profile(me, gid);
		assertEquals("新名", p.getGroup().getGroupName());
		assertEquals("上海", p.getGroup().getTag());
	}

	/** GroupProfileActivity once it shows the group's name. */
	static GroupProfileActivity groupScreen(String gid, final String name) throws Exception {
		GroupProfileActivity screen = Robolectric.buildActivity(GroupProfileActivity.class,
				new Intent().putExtra(GroupProfileActivity.GROUP_UID, gid)).setup().get();
		final TextView text = (TextView) screen.findViewById(R.id.other_profile_nickname);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text.getText().toString());
			}
		});
		return screen;
	}

	@Test
	public void i3i4GroupProfileScreenThenJoinFromIt() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "看看群");
		GroupProfileActivity screen = groupScreen(gid, "看看群");
		assertEquals(gid, ((TextView) screen.findViewById(R.id.group_profile_uid)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.group_join_imageView).getVisibility());
		screen.findViewById(R.id.group_join_imageView).performClick();
		final String uid = me.getUid(), group = gid;
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				return profile(uid, group).getRole() == 0;
			}
		});
		assertEquals(2, profile(uid, gid).getGroup().getMemberCount());
	}

	/** Rule: a user in 6 groups is told so when joining another, and is not added. */
	@Test
	public void aUserJoinsAtMostSixGroups() throws Exception {
		User owner = register(newPhone()), me = logIn();
		for (int i = 0; i < 6; i++) {
			groups().createGroup(me.getTag(), "我的群" + i, "周末徒步", "北京朝阳", 39.9, 116.4, 0, "");
		}
		String gid = createGroup(owner, "第七群");
		groupScreen(gid, "第七群").findViewById(R.id.group_join_imageView).performClick();
		assertEquals("目前仅能加入6个群组", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(3, profile(me, gid).getRole());
	}

	@Test
	public void i5FollowAndUnfollowGroup() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "关注群");
		assertEquals(1, groups().focusGroup(me.getUid(), gid));
		assertTrue(profile(me, gid).isMuted());
		assertEquals(0, groups().cancelFocusGroup(me.getUid(), gid));
		assertFalse(profile(me, gid).isMuted());
	}

	@Test
	public void i6GroupActivityFeedFromTheGroupScreen() throws Exception {
		User me = logIn();
		String gid = createGroup(me, "时间轴群");
		GroupActivityJobsTest.publish(me, gid, "2099-05-01 09:00:00");
		GroupProfileActivity screen = groupScreen(gid, "时间轴群");
		screen.findViewById(R.id.group_activities_imageView).performClick();
		DynamicTimelineActivity feed = Robolectric.buildActivity(DynamicTimelineActivity.class,
				Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		final TextView name = (TextView) feed.findViewById(R.id.nickNameTextView);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "时间轴群".equals(name.getText().toString());
			}
		});
	}

	@Test
	public void i7MembersManagersAndRemoval() throws Exception {
		User a = register(newPhone()), b = register(newPhone()), owner = logIn();
		String gid = openGroupWith(owner, a);
		groups().applyJoinGroup(b.getUid(), gid, "");
		assertEquals(3, groups().loadGroupMembers(gid, owner.getUid(), "39.9", "116.4").size());
		MemberPostBean manager = new MemberPostBean();
		manager.setUid(a.getUid());
		manager.setRole("1");
		groups().setManagers(gid, owner.getUid(), Collections.singletonList(manager));
		NearbyJobsTest.here();
		GroupMemberActivity screen = Robolectric.buildActivity(GroupMemberActivity.class,
				new Intent().putExtra(GroupMemberActivity.GROUP_ID_KEY, gid)).setup().get();
		final android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.group_member_listview);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		for (int i = 0; i < 3; i++) { // owner, manager, member: each heads its section
			assertEquals(View.VISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.group_member_title_linear).getVisibility());
		}
		groups().deleteMembers(gid, owner.getUid(), Arrays.asList(b.getUid()));
		List<Person> members = groups().loadGroupMembers(gid, owner.getUid(), "39.9", "116.4");
		assertEquals(2, members.size());
		assertEquals(1, profile(a, gid).getRole());
		assertEquals(3, profile(b, gid).getRole());
	}

	@Test
	public void i8InviteFriendsIntoGroupOnTheFriendPicker() throws Exception {
		final User friend = register(newPhone()), me = logIn();
		String gid = createGroup(me, "邀请群");
		FriendMediator friends = mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class);
		friends.addFollow(me.getUid(), friend.getUid());
		friends.addFollow(friend.getUid(), me.getUid());
		GroupActivityJobsTest.inviteAllFriends(GroupActivityFriendActivity.TYPE_GROUP, gid);
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws MCException {
				List<GroupNotice> got = groups().fetchNoticeInfo(friend.getUid(), 0, 20).getNotices();
				return got != null && got.get(0).getType() == GroupNoticeType.INVITE;
			}
		});
	}

	@Test
	public void i9MuteGroupNoticesOnItsSettingsScreen() throws Exception {
		final User me = logIn();
		final String gid = createGroup(me, "免打扰群");
		GroupProfileActivity screen = groupScreen(gid, "免打扰群");
		screen.findViewById(R.id.group_setting_imageView).performClick();
		Robolectric.buildActivity(GroupSettingActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get()
				.findViewById(R.id.group_toggle).performClick();
		GroupActivityJobsTest.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return BlockNoticeGroupCache.getBlocksList(me.getUid(), true).contains(gid);
			}
		});
	}

	@Test
	public void i10OwnerRequiresValidationThenApplicantsWait() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "审核群");
		groups().setGroupValidate(owner.getUid(), gid, "0");
		assertTrue(profile(me, gid).getGroup().isOpen());
		groups().applyJoinGroup(me.getUid(), gid, "想加入");
		assertEquals(3, profile(me, gid).getRole());
		assertEquals(GroupNoticeType.APPLY, groups().fetchNoticeInfo(owner.getUid(), 0, 20).getNotices().get(0).getType());
		assertEquals("申请加入的群", friendsList(me).get(0).getTitle());
	}

	@Test
	public void i11QuitGroup() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = openGroupWith(owner, me);
		groups().quitGroup(me.getUid(), gid);
		assertEquals(3, profile(me, gid).getRole());
		assertEquals(GroupNoticeType.QUIT, groups().fetchNoticeInfo(owner.getUid(), 0, 20).getNotices().get(0).getType());
	}

	@Test
	public void i12DismissGroupThenProfileSaysDissolved() throws Exception {
		User me = logIn();
		String gid = createGroup(me, "解散群");
		groups().dismissGroup(me.getUid(), gid);
		try {
			profile(me, gid);
			fail();
		} catch (MCException e) {
			assertEquals(-64, e.getErrorCode());
		}
	}

	@Test
	public void i13ReportGroup() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "举报群");
		String key = mediator(MediatorManager.CHAT_MEDIATOR_KEY, ChatMediator.class).getLatestMsgKeyFor(true, gid);
		assertTrue(mediator(MediatorManager.REPORT_MEDIATOR_KEY, ReportMediator.class).sendMessage(gid, "5", 0, "", key));
	}

	@Test
	public void i14MyFollowedGroups() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "我关注的群");
		groups().focusGroup(me.getUid(), gid);
		assertEquals("我关注的群", groups().getFavGroupList(me.getUid(), "", "20").getDataList().get(0).getGroupName());
		assertEquals(gid, groups().getFavGroupListFromCache(me.getUid()).getDataList().get(0).getGroupId());
	}

	// ---- rules the jobs rest on

	@Test
	public void onlyTheOwnerDismissesAndOwnerCannotQuit() throws Exception {
		User member = register(newPhone()), owner = logIn();
		String gid = openGroupWith(owner, member);
		try {
			groups().dismissGroup(member.getUid(), gid);
			fail();
		} catch (MCException e) {
			assertEquals(-1, e.getErrorCode());
		}
		try {
			groups().quitGroup(owner.getUid(), gid);
			fail();
		} catch (MCException e) {
			assertEquals(-1, e.getErrorCode());
		}
	}

	@Test
	public void ownerApprovesApplicationAndApplicantJoins() throws Exception {
		User owner = register(newPhone()), me = logIn();
		String gid = createGroup(owner, "批准群");
		groups().setGroupValidate(owner.getUid(), gid, "0");
		groups().applyJoinGroup(me.getUid(), gid, "");
		String id = groups().fetchNoticeInfo(owner.getUid(), 0, 20).getNotices().get(0).getId();
		groups().replyGroupApply(me.getUid(), gid, owner.getUid(), 1, id);
		assertEquals(0, profile(me, gid).getRole());
	}
}
