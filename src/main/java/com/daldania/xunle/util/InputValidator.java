package com.daldania.xunle.util;

import android.content.Context;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用的输入验证
 */
public class InputValidator {

    /**
     * 中文字符的正则表达式
     */
    private static String chineseCharRegex = "[\\u4e00-\\u9fa5]";

    /**
     * 验证昵称
     *
     * @param nickname 用户输入的昵称
     * @return Message. 如果验证成功则返回null，否则返回错误信息。
     */
    public static String validateNickname(final String nickname) {
        String message = null;
        // nickname must be non-null. The two-character minimum is checked before the weighted
        // length.
        if (nickname.length() < 2) {
            message = "昵称至少为两个字符";
        } else if (!isByteLengthWithin(nickname, 20)) {
            message = "昵称限制在10个汉字以内";
        } else if (nickname.indexOf("回复") > -1) {
            message = "昵称中不能包含“回复”";
        } else if (nickname.indexOf(" ") > -1) {
            message = "昵称中不能包含“空格”";
        }

        return message;
    }

    /**
     * 验证组名长度
     *
     * @param context  显示测试结果的Context.
     * @param group_name 用户输入的组名
     * @return 如果验证成功返回True.
     */
    public static boolean validateGroupName(final Context context,
                                            final String group_name) {
        boolean isValid = false;

        if (StringUtil.isEmpty(group_name)) {
            ToastUtils.showToastRes(R.string.group_create_name_tips, context);
        } else if (!isByteLengthInRange(group_name, 4, 20)) {
            ToastUtils.showToast(context.getString(R.string.group_create_name_hint), context);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 验证组描述长度
     *
     * @param context 显示测试结果的Context.
     * @param group_summary 用户输入的描述
     * @return 如果验证成功返回True.
     */
    public static boolean validateGroupSummary(final Context context, final String group_summary) {
        boolean isValid = false;

        if (StringUtil.isEmpty(group_summary)) {
            ToastUtils.showToastRes(R.string.group_create_summary_tips, context);
        } else if (!isByteLengthInRange(group_summary, 10, 280)) {
            ToastUtils.showToast(context.getString(R.string.group_create_summary_hint), context);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Does <code>field</code>'s byte length within a certain <code>range</code> ， 2 bytes per chinese character
     *
     * @param field The string that need to be check
     * @param min     min byte length
     * @param max    max byte length
     * @return true if and only if min <= byte length of field <= max
     */
    public static boolean isByteLengthInRange(final String field, final int min,
                                              final int max) {
        // Each character in U+4E00 to U+9FA5 adds one extra unit, so "中a" weighs 2 + 1 = 3.
        // Everything else, including full-width punctuation, counts 1.
        int len = countChineseChars(field) + field.length();
        return len <= max && len >= min;
    }

    /**
     * Does <code>field</code>'s byte length within a certain <code>range</code> ，2 bytes per chinese character
     *
     * @param field The string that need to be check
     * @param range the max length can be
     * @return true if and only if 0 < len(field) <= range
     */
    public static boolean isByteLengthWithin(final String field, final int range) {
        int len = countChineseChars(field) + field.length();
        // An empty string fails because the length must be positive.
        return len <= range && len > 0 ? true : false;
    }

    /**
     * Literal string's length within a certain range
     *
     * @param field The string that need to be check
     * @param min the min length can be
     * @param max the max length can be
     * @return true if and only if min <= len(field) <= max
     */
    public static boolean isCharLengthInRange(final String field, final int min, final int max) {
        // Length is in UTF-16 chars, so a surrogate pair counts as 2.
        return field.length() <= max && field.length() >= min ? true : false;
    }

    /**
     * Literal string's length within a certain <code>range</code>
     *
     * @param field The string that need to be check
     * @param range the max length can be
     * @return true if and only if 0 < len(field) <= range
     */
    public static boolean isCharLengthWithin(final String field, final int range) {
        return field.length() <= range && field.length() > 0 ? true : false;
    }

    /**
     * Count chinese characters number in a string.
     *
     * @param field The string to be check
     * @return how many chinese characters in field
     */
    private static int countChineseChars(final String field) {
        int counts = 0;
        Pattern chinese_reg = Pattern.compile(chineseCharRegex);
        Matcher matcher = chinese_reg.matcher(field);
        while (matcher.find()) {
            // The pattern has no groups, so groupCount() is 0 and each match adds exactly one.
            for (int i = 0; i <= matcher.groupCount(); i++) {
                counts++;
            }
        }
        return counts;
    }

    /**
     * Does <code>field</code> has only white space chars or 0 length.
     *
     * @param field The string to be check
     * @return true if and only if (field.trim().lenght() <= 0)
     */
    public static boolean isBlank(String field) {
        // null counts as blank; trim() strips only characters up to U+0020.
        return (field == null) || (field.length() == 0)
                || (field.trim().length() == 0);
    }

    /**
     * 6~15位纯数字
     *
     * @param field The string to be check
     * @return check if the qq number is valid
     */
    public static boolean isValidQqNumber(final String field) {
        boolean b = false;
        // field must be non-null; this accepts 6 to 15 digits in total.
        String regex = "^[0-9]\\d{5,14}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(field);
        b = m.matches();
        return b;
    }


    /**
     * validate telephone number
     */
    public static boolean validatePhoneNumber(Context mContext, String phoneNumber) {
        String regExp = "^((1[3,4,5,7,8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNumber);
        // On failure a toast is shown as well; isPhoneNumber applies the same pattern silently.
        if (!m.matches())
            ToastUtils.showToast(mContext.getString(R.string.verify_telephone), mContext);
        return m.matches();
    }


    /**
     * 验证手机号码是否合法
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        String regExp = "^((1[3,4,5,7,8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * One weight per leading digit; only the first 17 entries are read.
     */
    private static final int[] ID_CARD_WEIGHTS = new int[]{7, 9, 10, 5, 8, 4
            , 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
    /**
     * This table is indexed by the weighted sum mod 11; index 2 is never read because that case
     * returns "X".
     */
    private static final int[] ID_CARD_CHECK_CODES = new int[]{1, 0, 88, 9, 8,
            7, 6, 5, 4, 3, 2};
    private static int[] idCardDigits = new int[18];

    /**
     * 身份证验证
     *
     * @param mContext
     * @param idCard
     * @return
     */
    public static boolean validateIdCard(Context mContext, String idCard) {
        boolean isValid = false;
        if (idCard.length() == 15) {
            idCard = expandIdCard(idCard);
        }
        if (idCard.length() != 18) {
            ToastUtils.showToast(mContext.getString(R.string.verify_idcard), mContext);
        } else if (idCard.substring(17, 18).equalsIgnoreCase(computeIdCardCheckCode(idCard))) {
            isValid = true;
        } else {
            ToastUtils.showToast(mContext.getString(R.string.verify_idcard), mContext);
        }
        return isValid;
    }

    private static String expandIdCard(String oldIdCard) {
        StringBuffer strBuff = new StringBuffer(oldIdCard);
        strBuff.insert(6, "19");
        strBuff.append(computeIdCardCheckCode(strBuff.toString()));
        return strBuff.toString();
    }

    /**
     * 获取校验码
     *
     * @param idCard
     * @return
     */
    private static String computeIdCardCheckCode(String idCard) {
        // Accepts 17 or 18 characters; any other length leaves checkCode at 0.
        if (idCard.length() == 18) {
            idCard = idCard.substring(0, 17);
        }
        int checkCode = 0;
        if (idCard.length() == 17) {
            for (int i = 0; i < 17; i++) {
                String k = idCard.substring(i, i + 1);
                // A non-digit among the first 17 characters yields an empty check code, which
                // never matches.
                try {
                    InputValidator.idCardDigits[i] = Integer.valueOf(k).intValue();
                } catch (NumberFormatException e) {
                    return "";
                }
            }
            int result = 0;
            for (int i = 0; i < 17; i++) {
                result += ID_CARD_WEIGHTS[i] * InputValidator.idCardDigits[i];
            }
            // For example, a weighted sum of 189 gives 189 % 11 = 2, so the check code is "X".
            checkCode = result % 11;
        }
        return checkCode == 2 ? "X" : String.valueOf(ID_CARD_CHECK_CODES[checkCode]);
    }

    /**
     * 银行卡号码验证
     *
     * @param mContext
     * @param bankCard
     * @return
     */
    public static boolean validateBankCard(Context mContext, String bankCard) {
        boolean validateResult = false;
        // The check digit is computed over every character except the last. An empty card is
        // invalid.
        String exceptValidBankCard = bankCard.substring(0, Math.max(bankCard.length() - 1, 0));
        char exceptValidBankCardValue = computeLuhnCheckDigit(exceptValidBankCard);
        if (bankCard.length() > 0 && bankCard.charAt(bankCard.length() - 1) == exceptValidBankCardValue)
            validateResult = true;

        if (!validateResult) {
            ToastUtils.showToast(mContext.getString(R.string.verify_bankcard), mContext);
        }
        return validateResult;
    }

    private static char computeLuhnCheckDigit(String bankCard) {
        bankCard = bankCard.trim();
        int N;
        int s1 = 0;
        char[] cs = bankCard.toCharArray();
        for (int i = cs.length - 1; i >= 0; i--) {
            // Non-digit characters produce values outside 0 to 9 without any error.
            int ni = cs[i] - '0';
            // Positions are counted from the right of the body. The rightmost body digit is
            // doubled because it sits second from the right once the check digit is appended.
            if (((cs.length - i) & 0x1) != 0) {
                int x = ni * 2;
                // Adds the digits of the doubled value: 7 * 2 = 14 becomes 1 + 4 = 5.
                ni = x / 10 + x % 10;
            }
            s1 += ni;
        }
        // The check digit brings the total to a multiple of 10; a sum of 67 gives 3.
        N = (s1) % 10;
        if (N == 0) {
            return '0';
        }
        N = 10 - N;
        return (char) (N + '0');
    }
}
