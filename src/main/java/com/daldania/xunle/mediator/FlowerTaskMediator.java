/*
 * Wraps a PaymentService for flower-reward task calls: most public methods pass their arguments
 * straight to one service method and return or store its result, with failures surfacing as
 * MCException. The constructor registers the given cache as a listener on the service. Two fetches
 * return a JSON string that parseFreeFlowerTask turns into a FreeFlowerTask holding share tasks
 * and a login task. The three load methods all overwrite one flowerTask field, so getFlowerTask
 * returns whichever load last succeeded, or null before any has.
 */
package com.daldania.xunle.mediator;

import android.os.Looper;

import com.belrevex.mobile.core.util.StringUtils;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.FreeFlowerTask;
import com.daldania.xunle.model.LoginFlowerTask;
import com.daldania.xunle.model.ShareFlowerTask;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.payment.Allowance;
import com.daldania.xunle.model.payment.BankCard;
import com.daldania.xunle.model.payment.Credential;
import com.daldania.xunle.model.payment.PaymentService;
import com.daldania.xunle.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerTaskMediator {
	private PaymentService flowerService;
	/**
	 * Shared slot written by loadShareTask, loadLoginTask and loadFlowerTasks; a load that throws
	 * leaves the previous value in place.
	 */
	private BankCard flowerTask;

	public FlowerTaskMediator(PaymentService flowerService, ListCacheStore cache) {
		this.flowerService = flowerService;
		// The cache is only registered as a listener here and is not kept as a field.
		flowerService.addListener(cache);
	}

	public Allowance fetchTask(String userToken, int flowerTaskId) throws MCException {
		return flowerService.queryRecord(userToken, flowerTaskId);
	}
	
	public long fetchFlowerValue(String userToken, int flowerTaskId, String timeStamp) throws MCException {
		return flowerService.createOrder(userToken, flowerTaskId, timeStamp);
	}
	
	public int getFlowerStatus(String userToken) throws MCException {
		return flowerService.queryStatus(userToken);
	}
	
	public FreeFlowerTask getFreeFlowerTask(String userToken) throws MCException {
		String response = flowerService.fetchToken(userToken);
		// A null response gives a null task, because parseFreeFlowerTask returns null for null
		// input.
		FreeFlowerTask task =  parseFreeFlowerTask(response);
		return task;
	}

	/**
	 * Returns null for null input or text that is not a JSON object. A missing "share" or "login"
	 * key only leaves that part null, so {"login":{...}} gives a task with null share tasks and a
	 * filled login task.
	 */
	private FreeFlowerTask parseFreeFlowerTask(String s) {
		FreeFlowerTask freeFlowerTask = null;
		if (s != null) {
			try {
				JSONObject data = new JSONObject(s);
				freeFlowerTask = new FreeFlowerTask();
				freeFlowerTask.setShareTasks(parseShareFlowerTasks(data.optJSONArray("share")));
				freeFlowerTask.setLoginTask(parseLoginFlowerTask(data.optJSONObject("login")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return freeFlowerTask;
	}

	private LoginFlowerTask parseLoginFlowerTask(JSONObject data) {
		LoginFlowerTask loginTask = null;
		// optJSONObject gives null when "login" is absent or not an object, and the login task
		// then stays null.
		if (data != null) {
			loginTask = new LoginFlowerTask();
			loginTask.setRewardCount(NumberUtils.parseIntSafe(data.optString("flower_num")));
			loginTask.setStatus(NumberUtils.parseIntSafe(data.optString("status")));
			loginTask.setTaskName(data.optString("task_name"));
		}
		return loginTask;
	}

	/**
	 * A null array gives null, not an empty list. A JSONException partway through stops the loop
	 * but keeps the tasks already added: for [obj, 5, obj], getJSONObject(1) throws and one task
	 * is returned.
	 */
	private List<ShareFlowerTask> parseShareFlowerTasks(JSONArray data) {
		List<ShareFlowerTask> shareTasks = null;
		if (data != null) {
			shareTasks = new ArrayList<ShareFlowerTask>();
			try {
				for (int i = 0; i < data.length(); ++i) {
					JSONObject t = data.getJSONObject(i);
					ShareFlowerTask task = new ShareFlowerTask();
					task.setShareUrl(t.optString("share_title"));
					task.setShareTitle(t.optString("share_content"));
					task.setShareImageUrl(t.optString("share_link"));
					task.setFlowerCount(NumberUtils.parseIntSafe(t.optString("flower_num")));
					task.setTaskStatus(NumberUtils.parseIntSafe(t.optString("status")));
					task.setShareContent(t.optString("share_pic"));
					task.setShareDesc(t.optString("news_id"));
					String shareIconUrl = t.optString("share_icon");
					// The icon bytes are fetched synchronously, so the download is skipped when
					// parsing runs on the main thread, where Android disallows network I/O. The
					// task is then added without a thumbnail, and a failed download is logged and
					// also leaves it unset.
					if (StringUtils.isNotBlank(shareIconUrl) && Thread.currentThread() != Looper.getMainLooper().getThread()) {
						try {
							task.setThumbnail(HttpUtil.downloadBytes(shareIconUrl));
						} catch (MCException e) {
							e.printStackTrace();
						}
					}
					shareTasks.add(task);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return shareTasks;
	}

	public long submitFlowerTask(String userToken, int flowerTaskId, String timeStamp, String payId) throws MCException {
		// Same order call as fetchFlowerValue, plus the payId.
		return flowerService.createOrderDetailed(userToken, flowerTaskId, timeStamp, payId);
	}

	public void loadShareTask(String userToken) throws MCException {
		// Replaces whatever an earlier load stored in flowerTask.
		this.flowerTask = flowerService.findBank(userToken);
	}

	public void loadLoginTask(String userToken) throws MCException {
		this.flowerTask = flowerService.findCard(userToken);
	}

	public void loadFlowerTasks(String from, String pageSize, String pageIndex,
			String type, String token, String appid) throws MCException {
		this.flowerTask = flowerService.submitPayment(from, pageSize, pageIndex, type,
				token, appid);
	}

	public BankCard getFlowerTask() {
		return this.flowerTask;
	}

	public Credential fetchFlowerSummary() throws MCException {
		Credential ret = flowerService.loadCredential();

		return ret;
	}

	public void reportFlowerAction(String req, String addr, int p, int q,
			String timestamp, int guid, int type, float amount, String sig)
			throws MCException {
		flowerService.updateBankInfo(req, addr, p, q, timestamp, guid, type,
				amount, sig);
	}

	public void recordFlowerEvent(String addr, int update, String userToken)
			throws MCException {
		flowerService.bindCard(addr, update, userToken);
	}

	public FreeFlowerTask getFreeFlowerTaskById(String taskId) throws MCException {
		// Same parsing path as getFreeFlowerTask, but the service is asked by task id instead of
		// user token.
		String response = flowerService.getCardToken(taskId);
		FreeFlowerTask task =  parseFreeFlowerTask(response);
		return task;
	}

}
