/*
 * Drives the timeline screens under Robolectric against the server through the app's own
 * mediators. Most tests log users in, seed posts, comments, praises or beans through
 * FriendRingMediator and DynamicMediator, build an activity, and wait with until() for its
 * asynchronous load before asserting on both the views and a fresh server read. The helpers chain:
 * post sends a one-photo post and reads its did back from the SELF timeline through line; publish
 * drives the issue screen, and runStartedService then runs the queued DynamicIssueService by hand;
 * shown and detail wait until their lists are filled. The @After hook ends any live session so the
 * next test starts without one.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.friendRing.FriendRingItem;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.dynamic.CommentsActivity;
import com.daldania.xunle.view.dynamic.DynamicDetailActivity;
import com.daldania.xunle.view.dynamic.DynamicIssueActivity;
import com.daldania.xunle.view.dynamic.DynamicIssueService;
import com.daldania.xunle.view.dynamic.DynamicTimelineActivity;
import com.daldania.xunle.view.dynamic.PublishDialogActivity;
import com.daldania.xunle.view.setting.friends.FriendRingActivity;
import com.daldania.xunle.view.timeline.TimeLineListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

/** Area F: the timeline ("friend ring"), as its screens call DynamicMediator, FriendRingMediator and DynamicIssueService. */
public class TimelineJobsTest extends JobTest {

	/**
	 * Logs out only when a user is current and not offline, so a test that ends with no session,
	 * or an offline one, makes no logout call.
	 */
	@After
	public void logOut() throws Exception {
		if (ChatJobsTest.users().getCurrentUser() != null && !ChatJobsTest.users().isOffline()) {
			ChatJobsTest.users().logout();
		}
	}

	static FriendRingMediator ring() {
		return mediator(MediatorManager.FRIEND_RING_MEDIATOR_KEY, FriendRingMediator.class);
	}

	static DynamicMediator dynamics() {
		return mediator(MediatorManager.DYNAMIC_MEDIATOR_KEY, DynamicMediator.class);
	}

	/**
	 * Writes a blank RGB JPEG of the given size to a new temp file and returns its path; for
	 * example, jpeg(4, 3) gives a 4-by-3 picture. The file is not deleted here.
	 */
	static String jpeg(int w, int h) throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	/**
	 * Reads the first page of a timeline: an empty start did with direction "up", and "0" for the
	 * last two arguments. Callers rely on index 0 being the newest post, and
	 * loadingMoreGivesOnlyOlderPosts pages from a did with "down".
	 */
	static List<TLDynamic> line(ShowType type, String me, String uid) throws Exception {
		return ring().requestTimeLine(type, me, uid, "", "up", "0", "0").getDynamics();
	}

	/** A post with one photo, as DynamicIssueService sends it; its did. */
	static String post(User author, String text) throws Exception {
		// Sends the post straight through DynamicMediator rather than the issue screen, then takes
		// index 0 of the author's own timeline as the post just made.
		assertTrue(dynamics().sendDynamicWithImages(0, author.getUid(), text, Collections.singletonList(jpeg(4, 3)), null));
		return line(ShowType.SELF, author.getUid(), author.getUid()).get(0).getDid();
	}

	/**
	 * The list counts as shown only once it has both a timeline and an adapter and its private
	 * "refreshing" field, read by reflection, is false. That field's name must match the view's,
	 * or getField fails.
	 */
	static TimeLine shown(final TimeLineListView list) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getTimeLine() != null && list.getAdapter() != null
						&& !(Boolean) ReflectionHelpers.getField(list, "refreshing");
			}
		});
		return list.getTimeLine();
	}

	/**
	 * Post texts in list order, so tests can check membership or exact order.
	 */
	static List<String> contents(TimeLine t) {
		List<String> out = new ArrayList<String>();
		for (TLDynamic d : t.getDynamics()) {
			out.add(d.getContent());
		}
		return out;
	}

	/** Runs the service the screen started, as the system would. */
	static void runStartedService() throws Exception {
		// Robolectric only records startService calls. This pops the oldest recorded intent,
		// checks that it targets DynamicIssueService, and runs one start of the service with flags
		// 0 and start id 1.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DynamicIssueService.class.getName(), i.getComponent().getClassName());
		Robolectric.buildService(DynamicIssueService.class, i).create().startCommand(0, 1);
	}

	/**
	 * Opens the detail of the owner's post, keyed by USER_ID and DYNAMIC_ID, and returns once the
	 * comment list has an adapter, meaning its first load has landed.
	 */
	static DynamicDetailActivity detail(User owner, String did) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class);
		i.putExtra(DynamicDetailActivity.USER_ID, owner.getUid());
		i.putExtra(DynamicDetailActivity.DYNAMIC_ID, did);
		final DynamicDetailActivity screen = Robolectric.buildActivity(DynamicDetailActivity.class, i).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) screen.findViewById(R.id.commentsListView)).getAdapter() != null;
			}
		});
		return screen;
	}

	@Test
	public void f1FriendRingShowsPostsOfWhomIFollow() throws Exception {
		// b posts first. Then a logs in and follows b, so the ring a sees must carry b's post,
		// while its header user stays a.
		User b = logIn();
		post(b, "b的新鲜事");
		User a = logIn();
		mediator(MediatorManager.FRIEND_MEDIATOR_KEY, FriendMediator.class).addFollow(a.getUid(), b.getUid());
		FriendRingActivity screen = Robolectric.buildActivity(FriendRingActivity.class).setup().get();
		TimeLine t = shown((TimeLineListView) screen.findViewById(R.id.ringListView));
		assertTrue(contents(t).contains("b的新鲜事"));
		assertEquals(a.getUid(), t.getUserInfo().getUid());
	}

	@Test
	public void f2MyTimelineShowsMyPosts() throws Exception {
		User me = logIn();
		post(me, "我的第一条");
		// The "UID" extra picks whose timeline the screen shows; here it is the viewer's own.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicTimelineActivity.class).putExtra("UID", me.getUid());
		DynamicTimelineActivity screen = Robolectric.buildActivity(DynamicTimelineActivity.class, i).setup().get();
		assertTrue(contents(shown((TimeLineListView) screen.findViewById(R.id.timelineListView))).contains("我的第一条"));
	}

	@Test
	public void f3AnotherUsersTimelineShowsTheirPostsAndName() throws Exception {
		User b = logIn();
		post(b, "别人的动态");
		logIn();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicTimelineActivity.class).putExtra("UID", b.getUid());
		DynamicTimelineActivity screen = Robolectric.buildActivity(DynamicTimelineActivity.class, i).setup().get();
		TimeLine t = shown((TimeLineListView) screen.findViewById(R.id.timelineListView));
		// Compares the whole list rather than testing membership, so nothing of the viewer's is
		// mixed into b's timeline, which holds exactly one post.
		assertEquals(Collections.singletonList("别人的动态"), contents(t));
		assertEquals(b.getUid(), t.getUserInfo().getUid());
	}

	/** Publishes through the issue screen and its upload service; returns my newest post on the server. */
	static TLDynamic publish(final User me, Intent i, String text) throws Exception {
		// Precondition: me has no earlier posts on the server. Otherwise the wait below ends at
		// once and index 0 may not be the post just published.
		DynamicIssueActivity screen = Robolectric.buildActivity(DynamicIssueActivity.class, i).setup().get();
		((EditText) screen.findViewById(R.id.edittext_content)).setText(text);
		// Pressing "Save" starts DynamicIssueService, and the upload happens only when
		// runStartedService runs it.
		withText(screen, "Save").performClick();
		runStartedService();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !line(ShowType.SELF, me.getUid(), me.getUid()).isEmpty();
			}
		});
		return line(ShowType.SELF, me.getUid(), me.getUid()).get(0);
	}

	@Test
	public void f4PublishPhotosThroughTheIssueScreen() throws Exception {
		final User me = logIn();
		ArrayList<String> pics = new ArrayList<String>();
		pics.add(jpeg(40, 30));
		pics.add(jpeg(20, 10));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicIssueActivity.class)
				.putExtra("type", DynamicIssueActivity.TYPE_IMAGE).putStringArrayListExtra("dataList", pics);
		// The "dataList" extra carries the picked photo paths, and TYPE_IMAGE selects a photo
		// post.
		TLDynamic d = publish(me, i, "两张图");
		assertEquals("两张图", d.getContent());
		assertEquals(2, d.getFileNames().length);
		// After a successful upload, no local copy of the post remains for me. f6 shows that local
		// copies are what failed posts leave behind.
		assertTrue(dynamics().getDynamics(me.getUid()).isEmpty());
	}

	/** F7: on another user's timeline a row carries the newest comments; its "more" row opens the detail with all of them. */
	@Test
	public void f7DetailShowsThePostWithItsComments() throws Exception {
		User a = logIn();
		String did = post(a, "详情");
		User b = logIn();
		// Six comments, numbered 0 to 5, so the row's preview must drop one of them and show its
		// "more" row.
		for (int n = 0; n < 6; n++) {
			ring().sendComment(b.getUid(), did, a.getUid(), "", "b: 赞" + n, b.getNickname());
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicTimelineActivity.class).putExtra("UID", a.getUid());
		DynamicTimelineActivity screen = Robolectric.buildActivity(DynamicTimelineActivity.class, i).setup().get();
		TimeLineListView list = (TimeLineListView) screen.findViewById(R.id.timelineListView);
		shown(list);
		// Position getHeaderViewsCount() is the first row after the list headers, which is a's
		// only post.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list), more = row.findViewById(R.id.timeline_more_layout);
		assertEquals(View.VISIBLE, more.getVisibility());
		ListView newest = (ListView) row.findViewById(R.id.commentsListView); // the newest five, oldest of them first
		// Of comments 0 to 5, the newest five are 1 to 5, shown oldest first, so the preview's
		// first row carries "赞1", not "赞0".
		assertTrue(((android.widget.TextView) newest.getAdapter().getView(0, null, newest).findViewById(R.id.contentTextView)).getText().toString().contains("赞1"));
		// The click only records a start intent, so the detail activity is built from that intent
		// by hand.
		more.performClick();
		final DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				ListView comments = (ListView) detail.findViewById(R.id.commentsListView);
				return comments.getAdapter() != null && comments.getAdapter().getCount() == 11; // 6 comments, 5 separators
			}
		});
	}

	@Test
	public void f5PublishAVideoWithItsLength() throws Exception {
		final User me = logIn();
		// A tiny file is enough, because ShadowMediaPlayer answers for its data source with a
		// 125000 ms duration and no preparation delay. That length is the one the issue screen
		// reads.
		File mp4 = File.createTempFile("clip", ".mp4");
		java.nio.file.Files.write(mp4.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(mp4.getPath())),
				new ShadowMediaPlayer.MediaInfo(125000, 0));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicIssueActivity.class)
				.putExtra("type", DynamicIssueActivity.TYPE_VIDEO).putExtra("path", mp4.getPath());
		TLDynamic d = publish(me, i, "小视频");
		// The server is expected to store this post with type 2, as against the photo posts above.
		assertEquals(2, d.getType());
		assertEquals("小视频", d.getContent());
	}

	/** F6: a post whose photo cannot be read stays on my timeline as failed; "重新发送" then publishes it. */
	@Test
	public void f6AFailedPostIsListedAndResent() throws Exception {
		final User me = logIn();
		File pic = new File(jpeg(8, 8));
		// The photo path "gone" does not exist yet, so the first upload must fail. Later, pic is
		// renamed onto that path so the resend finds a readable file.
		File gone = new File(pic.getPath() + ".later.jpg");
		ArrayList<String> pics = new ArrayList<String>(Collections.singletonList(gone.getPath()));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicIssueActivity.class).putStringArrayListExtra("dataList", pics);
		DynamicIssueActivity issue = Robolectric.buildActivity(DynamicIssueActivity.class, i).setup().get();
		((EditText) issue.findViewById(R.id.edittext_content)).setText("重发");
		withText(issue, "Save").performClick();
		runStartedService();
		// A failed post stays in local storage with isSending false. Waiting for that state
		// ensures the service has given up before the timeline is opened.
		until(new Callable<Boolean>() {
			public Boolean call() {
				List<TLDynamic> local = dynamics().getDynamics(me.getUid());
				return local.size() == 1 && !local.get(0).isSending();
			}
		});
		Intent t = new Intent(RuntimeEnvironment.getApplication(), DynamicTimelineActivity.class).putExtra("UID", me.getUid());
		DynamicTimelineActivity screen = Robolectric.buildActivity(DynamicTimelineActivity.class, t).setup().get();
		TimeLineListView list = (TimeLineListView) screen.findViewById(R.id.timelineListView);
		shown(list);
		// In the wrapped adapter, position 0 is the publish header row (see f15), so the failed
		// post sits at position 1.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("重发", ((TLDynamic) rows.getItem(1)).getContent());
		Button resend = (Button) rows.getView(1, null, list).findViewById(R.id.button_resend);
		assertEquals("重新发送", resend.getText().toString());
		// The file now exists under the saved path. The resend reuses that path, so this time the
		// upload succeeds.
		assertTrue(pic.renameTo(gone));
		resend.performClick();
		runStartedService();
		// The resend succeeded once the local copy is gone. The post is then read back from the
		// server.
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return dynamics().getDynamics(me.getUid()).isEmpty();
			}
		});
		assertEquals("重发", line(ShowType.SELF, me.getUid(), me.getUid()).get(0).getContent());
	}

	@Test
	public void f8LikeAndUnlikeOnTheDetailScreen() throws Exception {
		User a = logIn();
		String did = post(a, "点赞");
		User b = logIn();
		DynamicDetailActivity screen = detail(a, did);
		// The first tap adds b's praise and the second removes it. Each tap waits until the grid's
		// count changes.
		tapPraise(screen);
		assertEquals(1, ring().getDynamicDetail(b.getUid(), a.getUid(), did).getPraises().size());
		tapPraise(screen);
		assertEquals(0, ring().getDynamicDetail(b.getUid(), a.getUid(), did).getPraises().size());
		// With no praises left, the whole praise area is hidden, not just emptied.
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.praiseLayout).getVisibility());
	}

	/** A praise avatar that the grid reuses for another praiser opens that praiser's profile. */
	@Test
	public void f8ARecycledPraiseAvatarOpensItsOwnProfile() throws Exception {
		User a = logIn();
		String did = post(a, "两个赞");
		User b = logIn();
		// Two praisers, b and c, give the grid two avatars.
		ring().praiseDynamic(b.getUid(), did, a.getUid());
		User c = logIn();
		ring().praiseDynamic(c.getUid(), did, a.getUid());
		GridView grid = (GridView) detail(a, did).findViewById(R.id.praiseGridView);
		View avatar = grid.getAdapter().getView(0, null, grid);
		// Position 0's view is passed back as convertView for position 1, so the click must use
		// the recycled view's new position, not the one it was built for.
		grid.getAdapter().getView(1, avatar, grid).findViewById(R.id.avatarImageView).performClick();
		String second = ((FriendRingPair) grid.getAdapter().getItem(1)).getUid();
		// The grid's order of praisers is not fixed here, so either may be second. The opened
		// profile must match whichever one it is.
		assertTrue(second.equals(b.getUid()) || second.equals(c.getUid()));
		assertEquals(second, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("o_uid"));
	}

	static void tapPraise(final DynamicDetailActivity screen) throws Exception {
		final GridView grid = (GridView) screen.findViewById(R.id.praiseGridView);
		// An absent adapter counts as zero avatars, so a first praise shows up as a change from 0.
		final int before = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
		// The comment button opens a popup, and the praise button lives in that latest popup
		// window.
		screen.findViewById(R.id.commentButton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.praiseImageButton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() != before;
			}
		});
	}

	@Test
	public void f9CommentOnTheDetailScreen() throws Exception {
		User a = logIn();
		String did = post(a, "评论我");
		User b = logIn();
		final DynamicDetailActivity screen = detail(a, did);
		comment(screen, "你好");
		untilComments(screen, 1);
		// The server stores the text prefixed with the commenter's nickname and ": ", as the
		// detail screen sends it.
		assertEquals(b.getNickname() + ": 你好", ring().getDynamicDetail(a.getUid(), a.getUid(), did).getComments().get(0).getContent());
	}

	/** Types into the detail's edit bar and presses its send button. */
	static void comment(DynamicDetailActivity screen, String text) {
		View bar = screen.findViewById(R.id.chatEditViewer);
		((EditText) bar.findViewById(R.id.msgEditText)).setText(text);
		bar.findViewById(R.id.sendButton).performClick();
	}

	/**
	 * Waits for an exact count, not a minimum. The adapter must already be set, which detail()
	 * ensures.
	 */
	static void untilComments(DynamicDetailActivity screen, final int n) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.commentsListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n;
			}
		});
	}

	/** F10: beans to a post move to its owner; the giver's balance and the points popup follow the reply. */
	@Test
	public void f10FlowersToAPost() throws Exception {
		User a = logIn();
		String did = post(a, "送红豆");
		// b is registered with a known phone so the test can log in again after the beans are
		// bought. login() uses the password "secret".
		String phone = newPhone();
		User b = register(phone);
		// Five beans for b. Sending two leaves 5 - 2 = 3 on the current user.
		BeanJobsTest.buy(b.getUid(), 5);
		ChatJobsTest.users().login(phone, "secret");
		DynamicDetailActivity screen = detail(a, did);
		screen.sendFlowers(2);
		untilComments(screen, 1);
		assertEquals(3, ChatJobsTest.users().getCurrentUser().getBeans());
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started activity is the points popup, and its "integral" extra equals the two beans
		// sent.
		assertEquals(2, popup.getIntExtra("integral", 0));
		// The gift is stored as a comment whose num is 2.
		assertEquals(2, ring().getDynamicDetail(b.getUid(), a.getUid(), did).getComments().get(0).getNum());
	}

	@Test
	public void f11DeleteMyComment() throws Exception {
		User a = logIn();
		String did = post(a, "删评论");
		User b = logIn();
		DynamicDetailActivity screen = detail(a, did);
		comment(screen, "说错了");
		untilComments(screen, 1);
		final ListView list = (ListView) screen.findViewById(R.id.commentsListView);
		// performItemClick needs a laid-out child view, so the test waits for one child row as
		// well as the adapter count.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking the comment opens a popup, and its delete button removes the comment both on
		// screen and on the server.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deleteButton).performClick();
		untilComments(screen, 0);
		assertTrue(ring().getDynamicDetail(b.getUid(), a.getUid(), did).getComments().isEmpty());
	}

	@Test
	public void f12DeleteMyPostFromItsDetail() throws Exception {
		User a = logIn();
		String did = post(a, "删掉我");
		final DynamicDetailActivity screen = detail(a, did);
		// Only the owner is logged in here. After deleting, the screen finishes itself, and the
		// owner's timeline comes back empty.
		screen.findViewById(R.id.deleteButton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertTrue(line(ShowType.SELF, a.getUid(), a.getUid()).isEmpty());
	}

	/** F13: reporting the author from a post (the report screen's "Pornographic", type 1) blocks them. */
	@Test
	public void f13ReportAndBlockAPostsAuthor() throws Exception {
		User a = logIn();
		String did = post(a, "举报");
		User b = logIn();
		final DynamicDetailActivity screen = detail(a, did);
		screen.findViewById(R.id.report_textview).performClick();
		// Answers the report screen with "Report", then "Pornographic", through MediaJobsTest's
		// helper.
		MediaJobsTest.answer(screen, ChattingReportActivity.class, "Report", "Pornographic");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// After the report, b's blacklist, read through BlacklistCache, holds a's uid.
		assertTrue(java.util.Arrays.asList(com.daldania.xunle.cache.BlacklistCache.getBlacks(b.getUid(), false)).contains(a.getUid()));
	}

	@Test
	public void f14UnreadCommentsOnMyPostsThenNoneLeft() throws Exception {
		// a is registered with a known phone so that comments() can log a back in after b has
		// commented.
		String phone = newPhone();
		User a = register(phone);
		String did = post(a, "看评论");
		User b = logIn();
		ring().sendComment(b.getUid(), did, a.getUid(), "", "b: 来了", b.getNickname());
		final ListView list = comments(phone, CommentsActivity.CommentsType.NOREAD_COMMENT);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// The comment is read at adapter index 1, not 0.
		FriendRingItem item = (FriendRingItem) list.getAdapter().getItem(1);
		assertEquals("b: 来了", item.getContent());
		assertEquals(did, item.getDynamicId());
		// The row shows the comment's text, not just the commenter's name before its ": ".
		View row = list.getAdapter().getView(1, null, list);
		String shown = ((android.widget.TextView) row.findViewById(R.id.contentTextView)).getText().toString();
		assertTrue(shown, shown.endsWith("来了"));
		// Opening the unread list marks its comments read on the server. The full comment page
		// still returns the one comment.
		assertTrue(ring().getUnreadComments(a.getUid()).isEmpty());
		assertEquals(1, ring().getCommentsPage(a.getUid(), 0, 20).size());
	}

	/** CommentsActivity of the given type, as the user with this phone sees it; returns its list. */
	private static ListView comments(String phone, CommentsActivity.CommentsType type) throws Exception {
		// Assumes the account was registered with the password "secret".
		ChatJobsTest.users().login(phone, "secret");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra(CommentsActivity.COMMENT_TYPE, type.name());
		return (ListView) Robolectric.buildActivity(CommentsActivity.class, i).setup().get().findViewById(R.id.commentsListView);
	}

	/** All my comments come 20 a page; each press of the footer loads the next page, after a full one too. */
	@Test
	public void f14AllMyCommentsLoadPageAfterPage() throws Exception {
		String phone = newPhone();
		User a = register(phone);
		String did = post(a, "很多评论");
		User b = logIn();
		// 41 comments load as 20, then 40, then 41 rows. The last press follows a full page and
		// must still fetch the remaining one.
		for (int n = 0; n < 41; n++) {
			ring().sendComment(b.getUid(), did, a.getUid(), "", "b: " + n, b.getNickname());
		}
		final ListView list = comments(phone, CommentsActivity.CommentsType.ALL_COMMENT);
		for (final int rows : new int[] { 20, 40, 41 }) {
			if (rows > 20) {
				// The footer is the adapter's last position, and clicking its view loads the next
				// page.
				list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			}
			until(new Callable<Boolean>() {
				public Boolean call() {
					// The wrapped adapter's count excludes header and footer rows, so it equals
					// the number of comments loaded.
					return list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows;
				}
			});
		}
	}

	@Test
	public void f15PublishFromMyTimelineHeaderOpensThePublishChoice() throws Exception {
		User me = logIn();
		Intent t = new Intent(RuntimeEnvironment.getApplication(), DynamicTimelineActivity.class).putExtra("UID", me.getUid());
		DynamicTimelineActivity screen = Robolectric.buildActivity(DynamicTimelineActivity.class, t).setup().get();
		TimeLineListView list = (TimeLineListView) screen.findViewById(R.id.timelineListView);
		shown(list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The publish choice is reached from the header row's first image slot on one's own
		// timeline.
		rows.getView(0, null, list).findViewById(R.id.imageLayout1).performClick();
		assertEquals(PublishDialogActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void discardingAFailedPostRemovesItsLocalCopy() throws Exception {
		final User me = logIn();
		// A path that never exists, so the upload fails and leaves a local copy.
		ArrayList<String> pics = new ArrayList<String>(Collections.singletonList("/no/such/picture.jpg"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicIssueActivity.class).putStringArrayListExtra("dataList", pics);
		withText(Robolectric.buildActivity(DynamicIssueActivity.class, i).setup().get(), "Save").performClick();
		runStartedService();
		until(new Callable<Boolean>() {
			public Boolean call() {
				List<TLDynamic> local = dynamics().getDynamics(me.getUid());
				return local.size() == 1 && !local.get(0).isSending();
			}
		});
		Intent t = new Intent(RuntimeEnvironment.getApplication(), DynamicTimelineActivity.class).putExtra("UID", me.getUid());
		TimeLineListView list = (TimeLineListView) Robolectric.buildActivity(DynamicTimelineActivity.class, t).setup().get().findViewById(R.id.timelineListView);
		shown(list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The failed post's delete button removes the local copy at once; no service run is
		// needed.
		rows.getView(1, null, list).findViewById(R.id.button_del).performClick();
		assertTrue(dynamics().getDynamics(me.getUid()).isEmpty());
		// Only the header row at position 0 remains.
		assertEquals(1, rows.getCount());
	}

	@Test
	public void aPhotoPostNeedsAPhoto() throws Exception {
		logIn();
		// With no "dataList" extra there is no photo, so Save must stop with a toast and start no
		// service.
		DynamicIssueActivity screen = Robolectric.buildActivity(DynamicIssueActivity.class).setup().get();
		withText(screen, "Save").performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("请至少选择一张图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadingMoreGivesOnlyOlderPosts() throws Exception {
		User me = logIn();
		post(me, "第一条");
		post(me, "第二条");
		List<TLDynamic> all = line(ShowType.SELF, me.getUid(), me.getUid());
		assertEquals(2, all.size());
		// Paging "down" from the newest did (index 0) returns only the post after it in list
		// order: the older one, alone.
		List<TLDynamic> older = ring().requestTimeLine(ShowType.SELF, me.getUid(), me.getUid(), all.get(0).getDid(), "down", "0", "0").getDynamics();
		assertEquals(Collections.singletonList(all.get(1).getDid()), Collections.singletonList(older.get(0).getDid()));
		assertEquals(1, older.size());
	}

	@Test
	public void flowersBeyondMyBeansAreRefusedAndOnlyTheOwnerDeletesAPost() throws Exception {
		User a = logIn();
		String did = post(a, "没红豆");
		User b = logIn();
		try {
			// b, fresh from logIn with no beans bought, cannot send even one bean. The server
			// refuses with error code -100.
			ring().sendFlowers(b.getUid(), did, a.getUid(), "", 1, b.getNickname());
			fail();
		} catch (MCException e) {
			assertEquals(-100, e.getErrorCode());
		}
		try {
			// A non-owner's delete is refused with error code -1.
			dynamics().deleteRemoteDynamic(b.getUid(), did);
			fail();
		} catch (MCException e) {
			assertEquals(-1, e.getErrorCode());
		}
		// The refused gift left no comment on the post.
		assertTrue(ring().getDynamicDetail(b.getUid(), a.getUid(), did).getComments().isEmpty());
	}
}
