/*
 * Round-trips model objects through the SQLite tables of DatabaseHelper under Robolectric and
 * checks the getters the screens use. Two tests open the helper's writable database and pass the
 * same SQLiteDatabase to each DAO as both of its database arguments. The upgrade test instead
 * builds an in-memory database with only the tables the version 5 step touches, and runs that step
 * inside an open transaction.
 */
package com.daldania.xunle.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatRecord;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.user.User;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows written through DatabaseHelper's tables read back into the getters the screens use. */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

	@Test
	public void userSessionAndMessageRowsReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		User user = new User();
		user.setUid("u1");
		user.setNickName("Ann");
		// Beans set to 9 are read back through getFlowerCount.
		user.setBeans(9);
		user.setVipLevel(VIPLevel.VIP);
		HashMap<String, Integer> levels = new HashMap<String, Integer>();
		levels.put("g1", 2);
		// The per-group level map must be stored with the user row, because getGroupLevel("g1")
		// reads 2 back after the save.
		user.setGroupLevelMap(levels);
		UserDao users = new UserDao(db, db, context);
		users.saveUser(user);
		User back = users.loadUser("u1");
		assertEquals("Ann", back.getNickName());
		assertEquals(9, back.getFlowerCount());
		assertEquals(VIPLevel.VIP, back.getVipLevel());
		assertEquals(2, back.getGroupLevel("g1"));

		ChatRecord session = new ChatRecord();
		session.setUserId("u1");
		session.setSessionId("u2");
		session.setName("Bob");
		session.setPreview("hello");
		// 5000 ms must come back to the exact millisecond, so the time must not be stored at a
		// coarser unit.
		session.setUpdateTime(new Date(5000L));
		session.setUnreadCount(1);
		ChatHistoryDaoImpl sessions = new ChatHistoryDaoImpl(db, db, context);
		sessions.addSession(session);
		ChatRecord row = sessions.loadSessions("u1").get(0);
		assertEquals("u2", row.getSessionId());
		assertEquals("Bob", row.getChatUserNickname());
		assertEquals("hello", row.getPreview());
		assertEquals(5000L, row.getUpdateTime().getTime());
		assertEquals(1, row.getUnreadCount());

		FlowerMsg flower = new FlowerMsg();
		flower.setCurrentUserId("u1");
		flower.setChatUserId("u2");
		flower.setFlowerCount(3);
		flower.setColorCode(2);
		// Called once count and colour are set and before the message is stored. The later
		// getFlowerType of 2 checks the colour code set here.
		flower.toJson();
		flower.setFromOrTo(ChatMsg.FromOrTo.FROM_MSG);
		flower.setMessageState(ChatMsg.MessageState.SUCESSED);
		ChatMsgDao messages = new ChatMsgDao(db, db, context);
		long id = messages.addMsg(flower);
		// findMsg must rebuild the FlowerMsg subclass from the stored message type, not a plain
		// ChatMsg.
		ChatMsg read = messages.findMsg(id);
		assertTrue(read instanceof FlowerMsg);
		assertEquals(MessageType.FLOWER_MESSAGE, read.getMessageType());
		assertEquals(3, ((FlowerMsg) read).getFlowerCount());
		assertEquals(2, ((FlowerMsg) read).getFlowerType());
		helper.close();
	}

	/** The version 5 upgrade step rewrites old flower messages (no costid) within the upgrade's transaction. */
	@Test
	public void version5UpgradeConvertsFlowerMessagesInsideTheTransaction() throws Exception {
		// A null factory gives an in-memory database that is dropped on close.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + DynamicDao.TABLE_NAME + "(id INTEGER PRIMARY KEY)");
		db.execSQL("CREATE TABLE chatmsg(id INTEGER PRIMARY KEY AUTOINCREMENT, msgtype INTEGER, content VARCHAR)");
		// A type 1 row whose content has colour and count but no costid is the shape the step must
		// rewrite.
		db.execSQL("INSERT INTO chatmsg(msgtype, content) VALUES (1, '{\"color\":2,\"count\":3}')");
		// The transaction is opened before the step and ended without setTransactionSuccessful, so
		// the read must happen before endTransaction, while the rewrite is still visible. Ending
		// it this way rolls the rewrite back.
		db.beginTransaction();
		new DatabaseHelper(RuntimeEnvironment.getApplication()).applyVersion5Upgrade(db);
		Cursor row = db.rawQuery("SELECT content FROM chatmsg", null);
		row.moveToFirst();
		JSONObject content = new JSONObject(row.getString(0));
		row.close();
		db.endTransaction();
		db.close();
		// optString returns the stored "0". The two asserts after it show that colour and count
		// survive the rewrite.
		assertEquals("0", content.optString("costid"));
		assertEquals(2, content.getInt("color"));
		assertEquals(3, content.getInt("count"));
	}

	/** A post without files and a user without photos read back with none, not one blank entry. */
	@Test
	public void rowsWithoutFilesOrPhotosReadBackEmpty() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		TLDynamic text = new TLDynamic();
		text.setUserId("u1");
		text.setContent("words only");
		text.setCreateTime(new Date());
		DynamicDao dynamics = new DynamicDao(db, db, context);
		dynamics.addDynamic(text);
		// A post with no files must read back as a zero-length array.
		assertEquals(0, dynamics.getDynamicList("u1").get(0).getFileNames().length);

		User user = new User();
		user.setUid("u3");
		user.setVipLevel(VIPLevel.VIP);
		UserDao users = new UserDao(db, db, context);
		users.saveUser(user);
		// The user is saved with no album set, yet loadUser must return an empty list, not null or
		// one blank entry.
		assertTrue(users.loadUser("u3").getAlbum().isEmpty());
		helper.close();
	}
}
