/*
 * Calls a remote account service for point and flower rewards, cash-outs, bank card details,
 * payment keys and tasks. Each method posts form fields through HttpUtil and parses the
 * URL-decoded JSON reply. Parse failures are printed and rethrown as MCException with code 4. Bank
 * card and task replies are also written to an optional ListCacheStore under fixed keys, so
 * findCard and getCardToken can read them back without a request. That only works after
 * addListener has supplied a store and a fetching method has run for the same uid.
 */
package com.daldania.xunle.account;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.payment.Allowance;
import com.daldania.xunle.model.payment.BankCard;
import com.daldania.xunle.model.payment.Credential;
import com.daldania.xunle.model.payment.PaymentService;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state except the optional cache, so one instance can serve any uid.
 */
public class RewardService implements PaymentService {

    @Override
    public long createOrder(String uid, int count, String tel) throws MCException {
        String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.telRechargeUrl(),
                new String[]{"uid", "count", "tel"},
                new String[]{uid, count + "", tel},
                true));
        try {
            JSONObject json = new JSONObject(response);
            // optString yields an empty string when "score" is absent, so a reply without it does
            // not throw here; the result then depends on parseLongSafe.
            return NumberUtils.parseLongSafe(json.optString("score"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    @Override
    public Allowance queryRecord(String uid, int beanNum) throws MCException {
        String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.integralExchangeUrl(),
                new String[]{"uid", "bean_num"},
                new String[]{uid, beanNum + ""},
                true));
        try {
            JSONObject json = new JSONObject(response);
            return parseBalance(json);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    @Override
    public int queryStatus(String uid) throws MCException {
        String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.shareGetFlowerUrl(),
                new String[]{"uid"},
                new String[]{uid},
                true));
        try {
            JSONObject json = new JSONObject(response);
            return NumberUtils.parseIntSafe(json.optString("share"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    @Override
    public long createOrderDetailed(String uid, int amount, String accountAli, String realName) throws MCException {
        String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.integralCashUrl(),
                new String[]{"uid", "amount", "account_ali", "real_name"},
                new String[]{uid, amount + "", accountAli, realName},
                true));
        try {
            JSONObject json = new JSONObject(response);
            return NumberUtils.parseLongSafe(json.optString("score"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    @Override
    public BankCard findBank(String uid) throws MCException {
        String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.bankInfoUrl(),
                new String[]{"uid"},
                new String[]{uid},
                true));
        // The raw reply is cached before parsing, so even an empty or unparsable reply overwrites
        // the previous BANKCARD entry for this uid.
        if (cache != null) {
            cache.setCacheTime(uid, "BANKCARD", "", response);
        }
        BankCard bankCard = null;
        // An empty reply returns null rather than an empty BankCard, so callers must handle null.
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                bankCard = parseBankCard(json);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new MCException(4);
            }
        }
        return bankCard;
    }

    @Override
    public BankCard findCard(String uid) throws MCException {
        BankCard bankCard = null;
        if (cache != null) {
            String cached = cache.getCachedString(uid, "BANKCARD", "");
            if (!StringUtil.isEmpty(cached)) {
                try {
                    JSONObject json = new JSONObject(cached);
                    bankCard = parseBankCard(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new MCException(4);
                }
            }
        }
        return bankCard;
    }

    @Override
    public BankCard submitPayment(String uid, String bankId, String card, String street, String contact, String contactNumber) throws MCException {
        String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.bankEditUrl(),
                new String[]{"uid", "bank_id", "card", "username", "phone", "id_card_num"},
                new String[]{uid, bankId, card, street, contact, contactNumber},
                true));
        if (cache != null) {
            cache.setCacheTime(uid, "BANKCARD", "", response);
        }
        BankCard bankCard = null;
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                bankCard = parseBankCard(json);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new MCException(4);
            }
        }
        return bankCard;
    }

    private Allowance parseBalance(JSONObject json) throws MCException {
        // "integral" becomes the total amount and "beans" the used amount.
        Allowance allowance = new Allowance();
        allowance.setTotalAmount(NumberUtils.parseLongSafe(json.optString("integral")));
        allowance.setUsedAmount(NumberUtils.parseLongSafe(json.optString("beans")));
        return allowance;
    }

    private BankCard parseBankCard(JSONObject json) {
        // Every field comes from optString, so missing keys give empty strings instead of
        // exceptions. The "phone" key is stored as the branch and "id_card_num" as the phone.
        BankCard bankCard = new BankCard();
        bankCard.setId(NumberUtils.parseIntSafe(json.optString("bank_id")));
        bankCard.setCardNumber(json.optString("card"));
        bankCard.setHolder(json.optString("username"));
        bankCard.setBranch(json.optString("phone"));
        bankCard.setPhone(json.optString("id_card_num"));
        return bankCard;
    }

    @Override
    public Credential loadCredential() throws MCException {
        // Posts with HttpUtil's default JSON body and copies the reply keys "PartnerKey",
        // "AppSecret" and "PaySignKey" into the Credential's id, key and session token.
        String resp = HttpUtil.urlDecode(HttpUtil.postJsonWithDefaults(ApiEndpoints.paySecretUrl(), true));
        try {
            JSONObject jo = new JSONObject(resp);

            Credential c = new Credential();
            c.setSecretId(jo.optString("PartnerKey"));
            c.setSecretKey(jo.optString("AppSecret"));
            c.setSessionToken(jo.optString("PaySignKey"));
            return c;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    @Override
    public void updateBankInfo(String outTradeNo, String traceId, int type, int feeType, String uid, int flowerNum, int fee, float totalFee, String prepayId) throws MCException {
        // The decoded reply is discarded, so only an MCException from HttpUtil reaches the caller.
        // totalFee is a float and is sent in Java's float text form, e.g. 12.5f becomes "12.5" and
        // 10f becomes "10.0".
        HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.payOrderAddUrl(),
                new String[]{"out_trade_no", "traceid", "type", "fee_type", "uid", "flower_num", "fee", "total_fee", "prepayid"},
                new String[]{outTradeNo, traceId, type + "", feeType + "", uid, flowerNum + "", fee + "", totalFee + "", prepayId},
                true));
    }

    public ListCacheStore getCache() {
        return cache;
    }

    @Override
    public void addListener(ListCacheStore listener) {
        this.cache = listener;
    }

    @Override
    public String fetchToken(String uid) throws MCException {
        String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(
                ApiEndpoints.getTaskUrl(),
                new String[]{"uid"},
                new String[]{uid},
                true));
        // Stores the raw task reply under FLOWERTASK for getCardToken; the reply is returned
        // unparsed.
        if (cache != null) {
            cache.setCacheTime(uid, "FLOWERTASK", "", response);
        }
        return response;
    }

    @Override
    public String getCardToken(String uid) throws MCException {
        // Cache-only counterpart of fetchToken; returns null when no store is set.
        if (cache != null) {
            return cache.getCachedString(uid, "FLOWERTASK", "");
        }
        return null;
    }

    @Override
    public void bindCard(String uid, int taskId, String newsId) throws MCException {
        // The reply is neither decoded nor checked, and taskId is sent via String.valueOf.
        HttpUtil.postWithArrays(
                ApiEndpoints.taskGetFlowerUrl(),
                new String[]{"uid", "task_id", "news_id"},
                new String[]{uid, String.valueOf(taskId), newsId},
                true
        );
    }

    /**
     * Null until addListener is called, so every cache use checks for null first.
     */
    private ListCacheStore cache;
}
