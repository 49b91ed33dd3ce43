/*
 * Exercises activities (events with sign-ups, comments, live photos and bean deals) and merchants
 * against the test server. Some steps call ActionMediator methods directly, as the screens do;
 * others build the screens with Robolectric and tap their views. setUp registers a second user,
 * logs in as a first, names that first user 小明 and publishes 周末看电影 with them. Every test therefore
 * starts with an activity published by me, and with another user who can log in with otherPhone
 * and "secret". Screen results are waited for with until, which polls a condition.
 */
package com.daldania.xunle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.ActionDiscuss;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.model.MerchantInfo;
import com.daldania.xunle.model.TaggedLink;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.cache.BlacklistCache;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.action.ActionDiscussListActivity;
import com.daldania.xunle.view.action.ActionInfoActivity;
import com.daldania.xunle.view.action.ActionPublishActivity;
import com.daldania.xunle.view.action.ActionPublishSettingBeanActivity;
import com.daldania.xunle.view.action.ActionSecondMenuActivity;
import com.daldania.xunle.view.action.MerchantFilterListActivity;
import com.daldania.xunle.view.action.MerchantMainActivity;
import com.daldania.xunle.view.action.MerchantNormalListActivity;
import com.daldania.xunle.view.location.GaodeMapCommActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Area G: activities and merchants, called as the screens call ActionMediator. */
public class ActionJobsTest extends JobTest {
	/**
	 * The activity mediator, fetched in setUp before each test.
	 */
	private ActionMediator acts;
	/**
	 * me publishes and other signs up. actId is the activity under test, which g2_g3 replaces with
	 * the one its form publishes.
	 */
	private String me, other, otherPhone, actId;

	@Before
	public void setUp() throws Exception {
		acts = mediator(MediatorManager.ACTION_MEDIATOR_KEY, ActionMediator.class);
		otherPhone = newPhone();
		other = register(otherPhone).getUid();
		me = logIn().getUid();
		// Gives me the nickname 小明 that g13 later expects to see in the member list.
		new AccountServiceImpl().uploadFile(me, "小明", "1995-05-01", "", 1);
		actId = publish(me, "周末看电影", "0");
	}

	/** As ActionPublishActivity sends it: a preset theme of the category, times in Unix seconds. */
	private String publish(String uid, String title, String merchant) throws MCException {
		// The first preset theme returned for category "1" supplies the theme title sent with the
		// activity.
		List<TaggedLink> themes = acts.loadEntries(uid, "1", "12");
		// Seconds, not milliseconds. The start lies an hour ahead and the end two hours ahead, so
		// the activity has not begun and signing up stays open.
		long now = System.currentTimeMillis() / 1000;
		// now + 3600 + "" adds left to right: the long sum is worked out first and then made a
		// string, so now = 1000 gives "4600", not "10003600".
		return acts.publishAction(uid, title, "1", themes.get(0).getTitle(), "39.93", "116.40", "北京东城", "一起去", now + 3600 + "",
				now + 7200 + "", "1", "2", "1", "1", "12", "2", merchant, "胡同咖啡");
	}

	private ActionInfo info(String uid) throws MCException {
		// Every detail read uses the same Beijing coordinates the activity was published at.
		return acts.getActionInfo(uid, "39.93", "116.40", actId);
	}

	/** G1: sport's sub-categories on ActionSecondMenuActivity; a tap opens the publish form with it. */
	@Test
	public void g1_chooseCategory() throws Exception {
		// ACTION_MENU_TYPE 4 selects the category whose sub-categories are listed.
		Intent in = new Intent().putExtra(ActionSecondMenuActivity.ACTION_MENU_TYPE, 4);
		final ActionSecondMenuActivity screen = Robolectric.buildActivity(ActionSecondMenuActivity.class, in).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.action_second_menu_listview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set only once the load returns, so the poll waits for it and for
				// exactly one row.
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.action_sercond_menu_item1).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The tapped row passes the parent category on as cat_one_id, along with a sub-category
		// id.
		assertEquals(4, next.getIntExtra("cat_one_id", 0));
		assertTrue(next.getIntExtra("cat_two_id", 0) > 40);
	}

	/** G2 + G3: the publish form, then the bean deal screen it opens (default: want 100 beans). */
	@Test
	public void g2_g3_publishThenSetBeans() throws Exception {
		Intent in = new Intent().putExtra("cat_one_id", 1).putExtra("cat_two_id", 0).putExtra("default_title", "吃饭");
		// Times are written straight into the buttons' text in the form's display format,
		// bypassing the pickers.
		ActionPublishActivity form = Robolectric.buildActivity(ActionPublishActivity.class, in).setup().get();
		((EditText) form.findViewById(R.id.act_publish_title_edit)).setText("吃火锅");
		((EditText) form.findViewById(R.id.act_pub_remark_edit)).setText("老北京涮肉");
		((Button) form.findViewById(R.id.act_pub_set_start_time_btn)).setText("2030年01月01日 18:00");
		((Button) form.findViewById(R.id.act_pub_set_end_time_btn)).setText("2030年01月01日 20:00");
		((EditText) form.findViewById(R.id.act_pub_restaurant_edit)).setText("东直门");
		withText(form, "Act next").performClick();
		// A one-element array lets the anonymous Callable hand the intent out, because a captured
		// local cannot be reassigned.
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, unlike getNextStartedActivity. The poll waits
				// until publishing returns and starts the bean screen.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next[0] != null;
			}
		});
		// From here on, info(me) reads the activity the form just published.
		actId = next[0].getStringExtra("ACTION_ID");
		assertEquals("吃火锅", info(me).getTitle());
		assertEquals(me, info(me).getPublishUid());
		// Saving without touching the pickers must store the default deal: beans type 1 with 100
		// beans.
		withText(Robolectric.buildActivity(ActionPublishSettingBeanActivity.class, next[0]).setup().get(), "Save").performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return info(me).getBeansType() == 1 && info(me).getBeans() == 100;
			}
		});
	}

	/** G3: the first value of the want picker, 1, is the amount that is set. */
	@Test
	public void g3_wantOneBean() throws Exception {
		android.app.Activity screen = Robolectric.buildActivity(ActionPublishSettingBeanActivity.class,
				new Intent().putExtra("ACTION_ID", actId)).setup().get();
		screen.findViewById(R.id.action_pub_setting_bean_1).performClick();
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.NumberPicker) shadowOf(dialog).getView()).setValue(1);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's queued work before Save is pressed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		withText(screen, "Save").performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return info(me).getBeansType() == 1 && info(me).getBeans() == 1;
			}
		});
	}

	@Test
	public void givingBeansStaysBehindTheBalance() throws Exception {
		// giving beans the publisher lacks is refused (the screen sees ""); no deal is set
		assertEquals("", acts.fetchActionResult(me, actId, "2", "50"));
		// Beans type 0 means no deal was stored.
		assertEquals(0, info(me).getBeansType());
	}

	/** G4 details, G10 share and G11 report, on ActionInfoActivity as another user. */
	@Test
	public void g4_g10_g11_detailsShareReport() throws Exception {
		// Acts as the other user, so the detail is shown to someone other than the publisher.
		mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).login(otherPhone, "secret");
		Intent in = new Intent().putExtra(ActionInfoActivity.ACTION_INFO_ID, actId);
		final ActionInfoActivity screen = Robolectric.buildActivity(ActionInfoActivity.class, in).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "周末看电影".equals(((TextView) screen.findViewById(R.id.action_info_item_title_textview)).getText().toString());
			}
		});
		assertEquals(2, info(other).getMaxCount());
		withText(screen, "Share").performClick();
		// Share goes through the system chooser, not straight to one app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.action_info_bar_report_lienar).performClick();
		// The result code 0xf0 is passed back as the report screen's result. The report must end
		// with me on other's blacklist.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 0xf0, null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Arrays.asList(BlacklistCache.getBlacks(other, true)).contains(me);
			}
		});
	}

	/** G5: before it begins, the sign bar offers "报名"; a tap signs up ("取消报名"), a second withdraws. */
	@Test
	public void g5_signUpAndWithdraw() throws Exception {
		mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).login(otherPhone, "secret");
		ActionInfoActivity screen = Robolectric.buildActivity(ActionInfoActivity.class,
				new Intent().putExtra(ActionInfoActivity.ACTION_INFO_ID, actId)).setup().get();
		final TextView sign = (TextView) screen.findViewById(R.id.action_info_bar_sign_text);
		// Each round waits for the label, checks the sign status (1 with 报名 shown, 2 with 取消报名
		// shown) and taps. The three rounds sign up, withdraw, and tap once more after the last
		// check.
		for (final String next : new String[] { "报名", "取消报名", "报名" }) {
			until(new Callable<Boolean>() {
				public Boolean call() {
					return next.equals(sign.getText().toString());
				}
			});
			assertEquals("报名".equals(next) ? 1 : 2, info(other).getSignStatus());
			screen.findViewById(R.id.action_info_bar_sign_lienar).performClick();
		}
	}

	/** G6: another user taps the follow icon on the detail; the activity stands in their collected list. */
	@Test
	public void g6_favourite() throws Exception {
		mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).login(otherPhone, "secret");
		ActionInfoActivity screen = detail();
		// This icon is the follow control; its effect is read from other's collected list.
		screen.findViewById(R.id.action_info_registration_imageview).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The list fills only once the server has the follow, so it is polled until not
				// empty.
				return !acts.listActionsByDate(other, "", "10").isEmpty();
			}
		});
		assertEquals(actId, acts.listActionsByDate(other, "", "10").get(0).getActionId());
	}

	/** The detail of the activity, once loaded. */
	private ActionInfoActivity detail() throws Exception {
		final ActionInfoActivity screen = Robolectric.buildActivity(ActionInfoActivity.class,
				new Intent().putExtra(ActionInfoActivity.ACTION_INFO_ID, actId)).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "周末看电影".equals(((TextView) screen.findViewById(R.id.action_info_item_title_textview)).getText().toString());
			}
		});
		return screen;
	}

	/** G7: the detail carries the newest comments beside their count; "更多" opens the full list. */
	@Test
	public void g7_commentAndList() throws Exception {
		// Six comments by other, posted directly, so the detail shows a total of 6 and the
		// show-more entry.
		for (int i = 0; i < 6; i++) {
			acts.updateActionStatus(other, actId, "几点见?" + i, "", "");
		}
		ActionInfoActivity screen = Robolectric.buildActivity(ActionInfoActivity.class,
				new Intent().putExtra(ActionInfoActivity.ACTION_INFO_ID, actId)).setup().get();
		final TextView total = (TextView) screen.findViewById(R.id.action_info_discuss_total_number_textview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "6".equals(total.getText().toString());
			}
		});
		View more = screen.findViewById(R.id.action_info_discuss_show_more_layout);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(ActionDiscussListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The comment list after {@code uid} commented {@code text}, with that comment tapped. */
	private ActionDiscussListActivity tapComment(String uid, String text) throws Exception {
		// The comment is posted before the screen is built, so the first load already shows it.
		acts.updateActionStatus(uid, actId, text, "", "");
		ActionDiscussListActivity screen = Robolectric.buildActivity(ActionDiscussListActivity.class,
				new Intent().putExtra(ActionDiscussListActivity.ACTION_ID, actId)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discusslistview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least one data row beyond headers and footers.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// The first data row sits at position getHeaderViewsCount.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.discuss_content).performClick();
		return screen;
	}

	/** G8: a tap on my own comment in the comment list offers the delete, which removes it on the server. */
	@Test
	public void g8_deleteComment() throws Exception {
		tapComment(me, "删掉我");
		// The tap opens a popup window, whose delete button removes the comment.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deleteButton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// setUp posts no comments, so the deleted one was the only one and the list ends
				// up empty.
				return acts.listActionComments(me, actId, "", "10").isEmpty();
			}
		});
	}

	/** G8: a tap on another's comment in the comment list turns the next send into a reply to them. */
	@Test
	public void g8_replyToComment() throws Exception {
		// The comment is other's, while the screen runs as me, so the tap sets other as the reply
		// target.
		ActionDiscussListActivity screen = tapComment(other, "几点见?");
		((EditText) screen.findViewById(R.id.msgEditText)).setText("八点");
		screen.findViewById(R.id.sendButton).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Two comments exist once the reply arrives: other's and mine.
				return acts.listActionComments(me, actId, "", "10").size() == 2;
			}
		});
		int replies = 0;
		for (ActionDiscuss d : acts.listActionComments(me, actId, "", "10")) {
			// toUid is read by reflection; exactly one comment must be addressed to other.
			if (other.equals(ReflectionHelpers.getField(d, "toUid"))) {
				replies++;
			}
		}
		assertEquals(1, replies);
	}

	/** G9: the live tab offers the publisher the upload; a live photo then stands on the wall. */
	@Test
	public void g9_liveWall() throws Exception {
		final ActionInfoActivity screen = detail();
		// The upload entry stays hidden until the live tab is selected.
		assertEquals(View.GONE, screen.findViewById(R.id.action_info_bar_upload_lienar).getVisibility());
		screen.findViewById(R.id.action_info_live_textview).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.action_info_bar_upload_lienar).getVisibility());
		for (int i = 0; i < 6; i++) {
			// Six photos are added directly through saveAction, each from a fresh temp file.
			acts.saveAction(me, "1", "39.93", "116.40", actId, "2026-01-01 10:00:00", photo());
		}
		// A page size of "1000" fetches all the photos in one page.
		assertEquals(6, acts.listActionLives(me, actId, "", "1000").size());
		assertEquals(6, info(other).getTotalLiveNumber());
		// the detail shows the first 5 (each served at the address the wall builds) and 更多, which opens the live wall
		ActionInfoActivity again = detail();
		((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) again.findViewById(R.id.my_scroll_view)).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		// Opening and closing the first image URL the thumbnail passes on proves the server serves
		// it at that address.
		new java.net.URL(shadowOf(again).getNextStartedActivity().getStringArrayExtra("images")[0]).openStream().close();
		View more = again.findViewById(R.id.action_info_live_show_more_layout);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(com.daldania.xunle.view.action.ActionLiveActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** G12: the publisher's sign bar offers "报名信息", which lists the sign-up; its pass button approves it. */
	@Test
	public void g12_reviewSignUps() throws Exception {
		// getActionCover by other is the sign-up call these tests use.
		acts.getActionCover(other, actId);
		ActionInfoActivity screen = detail();
		screen.findViewById(R.id.action_info_bar_sign_lienar).performClick();
		// The sign bar opens an action sheet, whose 报名信息 button starts the sign-up list.
		sheetButton("报名信息").performClick();
		android.app.Activity manage = Robolectric.buildActivity(com.daldania.xunle.view.action.ActionManageListActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.managelistview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.passTextView).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A pass status of 1 shows that the tap approved the sign-up on the server.
				return acts.listActionParts(me, actId, "", "10").get(0).getPassStatus() == 1;
			}
		});
		// getPartName carries the participant's uid, here other's.
		assertEquals(other, acts.listActionParts(me, actId, "", "10").get(0).getPartName());
	}

	/** G13: an approved participant who paid the asked beans sees the publisher by name in the member list and appeals against them. */
	@Test
	public void g13_membersAndAppeal() throws Exception {
		// Asks 5 beans of each participant (type 1 with amount 5), so other must buy 5 first to be
		// able to sign up.
		acts.fetchActionResult(me, actId, "1", "5");
		BeanJobsTest.buy(other, 5);
		acts.getActionCover(other, actId);
		ActionPartInfo p = acts.listActionParts(me, actId, "", "10").get(0);
		// me approves the sign-up, which makes other a member who may appeal.
		acts.getActionSign(me, actId, p.getPartName(), p.getPartId());
		mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).login(otherPhone, "secret");
		Intent i = new Intent().putExtra("ACTION_ID", actId).putExtra("PUBLISH_UID", me);
		// Names the component on the intent, as a started intent would.
		i.setClassName(RuntimeEnvironment.getApplication(), com.daldania.xunle.view.action.ActionNumberListActivity.class.getName());
		android.app.Activity screen = Robolectric.buildActivity(com.daldania.xunle.view.action.ActionNumberListActivity.class, i).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.managelistview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 4;
			}
		});
		// Row 1 holds the publisher, shown by the nickname set in setUp.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小明", ((TextView) row.findViewById(R.id.nicknameTextView)).getText().toString());
		TextView appeal = (TextView) row.findViewById(R.id.appealTextView);
		assertEquals(View.VISIBLE, appeal.getVisibility());
		appeal.performClick();
		android.app.Activity form = Robolectric.buildActivity(com.daldania.xunle.view.action.ActionAppealBeansActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.action_remark_edittext)).setText("没来");
		withText(form, "Commit").performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The appeal must appear in the list listPartsByStatus returns for me.
				return acts.listPartsByStatus(me, "", "10").size() == 1;
			}
		});
	}

	/** G14: the notices screen's sign-up tab lists a sign-up; its pass button approves it on the server. */
	@Test
	public void g14_notices() throws Exception {
		acts.getActionCover(other, actId);
		com.daldania.xunle.view.action.ActionDynamicActivity screen = Robolectric.buildActivity(com.daldania.xunle.view.action.ActionDynamicActivity.class).setup().get();
		TextView tab = (TextView) screen.findViewById(R.id.textView2);
		assertEquals("报名", tab.getText().toString());
		tab.performClick();
		// Page 1 of the pager is the sign-up tab's page; its list is read from there.
		final ListView list = (ListView) ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.list);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 3;
			}
		});
		View row = list.getAdapter().getView(1, null, list);
		// The activity title is shown wrapped in 【】.
		assertEquals("【周末看电影】", ((TextView) row.findViewById(R.id.actionTitleTextView)).getText().toString());
		row.findViewById(R.id.passTextView).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return acts.listPartsByType(me, "", "10").get(0).getPassStatus() == 1;
			}
		});
	}

	/** G15: a sign-up is listed under "报名的活动" at once and under "参加的活动" once approved. */
	@Test
	public void g15_myLists() throws Exception {
		acts.getActionCover(other, actId);
		// For me, the activity with the new sign-up comes first.
		assertEquals(actId, acts.listActionsByCategory(me, "", "10").get(0).getActionId());
		mediator(MediatorManager.USER_MEDIATOR_KEY, UserMediator.class).login(otherPhone, "secret");
		// List type 4 must show the sign-up at once, while type 3 shows nothing, since the sign-up
		// is not approved.
		for (int type = 4; type >= 3; type--) {
			android.app.Activity screen = Robolectric.buildActivity(com.daldania.xunle.view.action.ActionListActivity.class,
					new Intent().putExtra("ACTION_LIST_TYPE", type)).setup().get();
			final ListView list = (ListView) screen.findViewById(R.id.actionListView);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter() != null;
				}
			});
			assertEquals(type == 4 ? 1 : 0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		}
	}

	/** G16: the merchant's "ongoing" entry lists the activity held there. */
	@Test
	public void g16_merchantActivities() throws Exception {
		// The first merchant listed near the Beijing coordinates; the new activity is published
		// there.
		MerchantInfo shop = acts.listMerchants(me, "39.93", "116.40", 1, 20, 0, "北京市").get(0);
		String id = publish(me, "咖啡", shop.getId());
		android.app.Activity screen = merchant(shop);
		withText(screen, "Action going").performClick();
		android.app.Activity ongoing = Robolectric.buildActivity(com.daldania.xunle.view.action.ActionListActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) ongoing.findViewById(R.id.actionListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		assertEquals(id, ((ActionInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getActionId());
		// The new activity has not ended, so the merchant has no finished activities.
		assertEquals(0, acts.listFinishedActions(me, shop.getId(), "", "10").size());
	}

	/** The merchant detail as the merchant lists open it, once loaded. */
	private android.app.Activity merchant(MerchantInfo shop) throws Exception {
		final android.app.Activity screen = Robolectric.buildActivity(com.daldania.xunle.view.action.MerchantInfoActivity.class,
				new Intent().putExtra("MERCHANT_DETAIL_OBJ", shop)).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// An ongoing-count text appears once the merchant detail has loaded.
				return ((TextView) screen.findViewById(R.id.merchant_info_act_ing_textview)).getText().length() > 0;
			}
		});
		return screen;
	}

	/** MerchantMainActivity at the last fix LocationService saved (in Beijing), once its districts and cuisines are shown. */
	private android.app.Activity merchantHome() throws Exception {
		PreferenceHelper.saveString("latitude", "39.93");
		PreferenceHelper.saveString("longitude", "116.40");
		PreferenceHelper.saveString("location_city", "北京市");
		final android.app.Activity home = Robolectric.buildActivity(MerchantMainActivity.class,
				new Intent().putExtra(MerchantMainActivity.ACTION_MENU_TYPE, 0)).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The district grid's adapter is set after the load, so a non-null adapter marks
				// the home as ready.
				return ((GridView) home.findViewById(R.id.merchant_main_hot_district)).getAdapter() != null;
			}
		});
		return home;
	}

	/** The merchant list the screen started, once it shows n merchants. */
	private List<MerchantInfo> shown(android.app.Activity from, Class<? extends android.app.Activity> type, final int n) throws Exception {
		Intent in = shadowOf(from).getNextStartedActivity();
		// Fails early if the tap started a different screen than expected.
		assertEquals(type.getName(), in.getComponent().getClassName());
		return shown(Robolectric.buildActivity(type, in).setup().get(), n);
	}

	private List<MerchantInfo> shown(android.app.Activity screen, final int n) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.merchantListView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly n data rows, so a list with more rows also ends in a timeout.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		List<MerchantInfo> shops = new java.util.ArrayList<MerchantInfo>();
		for (int i = 0; i < n; i++) {
			// Items are offset by the header count so headers are skipped.
			shops.add((MerchantInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + i));
		}
		return shops;
	}

	/** G17: the merchant home shows my city, Beijing's four hot districts and four cuisines; a district lists its merchants. */
	@Test
	public void g17_merchantHome() throws Exception {
		android.app.Activity home = merchantHome();
		assertEquals("北京市", ((TextView) home.findViewById(R.id.city_text)).getText().toString());
		assertEquals(4, ((GridView) home.findViewById(R.id.merchant_main_cuisine)).getAdapter().getCount());
		GridView hot = (GridView) home.findViewById(R.id.merchant_main_hot_district);
		assertEquals(4, hot.getAdapter().getCount());
		TextView first = (TextView) hot.getAdapter().getView(0, null, hot);
		assertEquals("国贸", first.getText().toString());
		// Clicks the first hot district as the grid would on a tap.
		hot.performItemClick(first, 0, 0);
		assertEquals("欢唱KTV", shown(home, MerchantFilterListActivity.class, 1).get(0).getName());
	}

	/** G18: "nearby" lists the four merchants, nearest first; "followed" lists the one I follow. */
	@Test
	public void g18_nearbyAndFollowedMerchants() throws Exception {
		android.app.Activity home = merchantHome();
		home.findViewById(R.id.merchant_nearby_layout).performClick();
		List<MerchantInfo> near = shown(home, MerchantNormalListActivity.class, 4);
		assertEquals("胡同咖啡", near.get(0).getName());
		// getMerchantExtra follows the second-nearest merchant for me, so the followed list then
		// shows that merchant alone.
		acts.getMerchantExtra(me, near.get(1).getId());
		home.findViewById(R.id.merchant_attent_layout).performClick();
		assertEquals(near.get(1).getId(), shown(home, MerchantNormalListActivity.class, 1).get(0).getId());
	}

	/** G19: the home's search opens the filter list; a tap into the field runs nothing; the keyword typed there, 搜索, finds the one KTV. */
	@Test
	public void g19_searchMerchants() throws Exception {
		android.app.Activity home = merchantHome();
		withText(home, "Search").performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		android.app.Activity search = Robolectric.buildActivity(MerchantFilterListActivity.class, in).setup().get();
		EditText box = (EditText) search.findViewById(R.id.merchant_filter_search_view);
		box.performClick();
		// Passes only if no toast at all was shown so far in this test.
		assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		box.setText("KTV");
		withText(search, "搜索").performClick();
		assertEquals("欢唱KTV", shown(search, 1).get(0).getName());
	}

	/** C3: the merchant list's "more" entry loads and comes back, the list names my city; its Map button shows the merchants it lists on the map; Refresh draws them. */
	@Test
	public void c3_merchantsOnTheMap() throws Exception {
		android.app.Activity home = merchantHome();
		home.findViewById(R.id.merchant_nearby_layout).performClick();
		android.app.Activity list = Robolectric.buildActivity(MerchantNormalListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		List<MerchantInfo> near = shown(list, 4);
		ListView rows = (ListView) list.findViewById(R.id.merchantListView);
		// The last adapter position is the "more" footer row.
		final View more = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		more.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The footer shows again once the extra page has loaded and returned.
				return more.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("北京市", ((TextView) list.findViewById(R.id.city_text)).getText().toString());
		withText(list, "Map").performClick();
		// visible() attaches the window so the map screen lays out its views.
		android.app.Activity map = Robolectric.buildActivity(GaodeMapCommActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
		withText(map, "Refresh").performClick();
		// The marker list is read by reflection and polled as the same object.
		final List<Object> markers = ReflectionHelpers.getField(map, "mItems");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return markers.size() == 4;
			}
		});
		// The first marker is titled with the nearest merchant's name.
		assertEquals(near.get(0).getName(), ReflectionHelpers.getField(markers.get(0), "title"));
	}

	/** G20: the detail's follow entry follows the merchant (I stand among its fans) and, pressed again, unfollows. */
	@Test
	public void g20_merchantFollowAndFans() throws Exception {
		final String id = acts.listMerchants(me, "39.93", "116.40", 1, 20, 0, "北京市").get(0).getId();
		final android.app.Activity screen = merchant(acts.listMerchants(me, "39.93", "116.40", 1, 20, 0, "北京市").get(0));
		// The first round taps to follow and expects the unfollow label with focus status "1". The
		// second taps to unfollow and expects the follow label with "0".
		for (final String followed : new String[] { "1", "0" }) {
			screen.findViewById(R.id.merchant_info_attent_layout).performClick();
			until(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return screen.getString("1".equals(followed) ? R.string.setting_unfavourite : R.string.setting_favourite)
							.equals(((TextView) screen.findViewById(R.id.merchant_info_fav_textview)).getText().toString())
							&& followed.equals(acts.getMerchant(me, "39.93", "116.40", id).getFocusStatus());
				}
			});
			if ("1".equals(followed)) {
				// listNearbyPeople for the merchant id returns its fans, with me first.
				assertEquals(me, acts.listNearbyPeople(id, "", "10", "39.93", "116.40").get(0).getUid());
				withText(screen, "Fan list").performClick();
				assertEquals(id, shadowOf(screen).getNextStartedActivity().getStringExtra("MERCHANT_ID"));
			}
		}
	}

	// ---- rules and error paths

	@Test
	public void signUpToOwnActivityIsRefused() throws Exception {
		try {
			acts.getActionCover(me, actId);
			fail();
		} catch (MCException e) {
			// A refused sign-up leaves the part list empty.
			assertEquals(0, info(me).getPartList().size());
		}
	}

	@Test
	public void onlyThePublisherApprovesSignUps() throws Exception {
		acts.getActionCover(other, actId);
		ActionPartInfo p = acts.listActionParts(me, actId, "", "10").get(0);
		try {
			acts.getActionSign(other, actId, p.getPartName(), p.getPartId());
			fail();
		} catch (MCException e) {
			// The non-publisher's approval throws, and the pass status stays 0.
			assertEquals(0, acts.listActionParts(me, actId, "", "10").get(0).getPassStatus());
		}
	}

	@Test
	public void askedBeansAreHeldFromParticipantsWhoLackThem() throws Exception {
		// Asks 5 beans, which other does not have here, so the sign-up below must throw.
		acts.fetchActionResult(me, actId, "1", "5");
		try {
			acts.getActionCover(other, actId);
			fail();
		} catch (MCException e) {
			// Sign status 1 shows that other is still offered 报名.
			assertEquals(1, info(other).getSignStatus());
		}
	}

	/** The latest dialog's (the ActionSheet's) button showing text. */
	static View sheetButton(String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// Finds views whose text contains the given text. get(0) throws if none match.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private String photo() throws Exception {
		// Writes five bytes into a new temp .jpg file and returns its path, which saveAction
		// uploads.
		java.io.File f = java.io.File.createTempFile("live", ".jpg");
		java.nio.file.Files.write(f.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		return f.getPath();
	}
}
