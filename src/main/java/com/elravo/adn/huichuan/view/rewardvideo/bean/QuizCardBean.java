/*
 * Builds the timing values and texts for a quiz card with type tag 10. When the slot uses the API
 * quiz and the ad is a special type, the title and both answers come from JSON in the ad's
 * incentive field. Otherwise the correct answer is the ad title, and the wrong answer is picked at
 * random from a comma-separated list read from CounterStore or server config. The list is then
 * trimmed and saved back to CounterStore for later quizzes.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.utils.ViewJsonUtil;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.util.CounterStore;

import java.util.Random;

import org.json.JSONObject;

public class QuizCardBean extends BaseRewardBean {

    private static final String TAG = "HCRewardVideoQuizCardBean";

    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public static final int STYLE_THREE = 3;

    public long startTime;
    public long duration;
    public long engageTime;
    public int jumpType;
    public int tag;
    public String correctAnswer;
    public String wrongAnswer;
    public String[] titleList;
    public int cutTime;//切换时间
    public int cutPageTime;
    public int longTextMode = STYLE_ONE;

    public String title;

    public QuizCardBean(HCAdSlot adSlot, AdData adData) {
        super(adSlot, adData);
    }

    @Override
    protected String getTypeTag() {
        return "10";
    }

    @Override
    protected void loadConfig(HCAdSlot adSlot, AdData adData) {
        super.loadConfig(adSlot, adData);
        if (adSlot.getServerConfig() != null) {
            // Seconds in config, stored as milliseconds: 6 s becomes 6000.
            startTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_quizstarttime", 6) * 1000L;
            duration = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_quizduration", 5) * 1000L;
            jumpType = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_quizjump", 2);
            engageTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_quizengagetime", 30) * 1000L;
            // cutTime and cutPageTime stay in raw config units, unlike the millisecond fields
            // above.
            cutTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_quicuttime", 10);
            cutPageTime = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_quicuttimepagetiem", 5);
            longTextMode = adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_longtextcont", 1);
            // Without ad content the JSON stays null, which sends all three parsers to their
            // fallbacks: a null title and the ad title as the correct answer.
            JSONObject jsonObject = null;
            if (adData.adContent != null) {
                jsonObject = ViewJsonUtil.parseJsonObject(adData.adContent.incentive);
            }
            title = parseTitle(jsonObject);
            // Must run before parseWrongAnswer, which passes this field to updateTitleList.
            correctAnswer = parseCorrectAnswer(jsonObject);
            wrongAnswer = parseWrongAnswer(jsonObject);
        }
    }

    private String parseTitle(JSONObject jsonObject) {
        if (canShowQuiz() && jsonObject != null) {
            return jsonObject.optString("title");
        }
        return null;
    }

    private String parseCorrectAnswer(JSONObject jsonObject) {
        if (canShowQuiz() && jsonObject != null) {
            return jsonObject.optString("correct_answer");
        }
        return adData.getTitle();
    }

    private String parseWrongAnswer(JSONObject jsonObject) {
        if (canShowQuiz() && jsonObject != null) {
            return jsonObject.optString("wrong_answer");
        }
        String answer = null;
        try {
            String titleList = CounterStore.getInstance().getTitleList();
            // Stores the split list in the field for updateTitleList. A list made only of commas
            // splits to zero entries and leaves the answer null.
            if ((this.titleList = (TextUtils.isEmpty(titleList) ? adSlot.getServerConfig()
                    .getStringWithDefault(adSlot.getSlotKey(), "noah_hc_reward_title_list", "你猜哈,选我就对了,1+1=3,不懂就选最长答案,让我想想") : titleList).split(",")).length > 0) {
                // nextInt is safe here because the length was just checked above zero.
                int randomStartNumber = new Random().nextInt(this.titleList.length);
                answer = this.titleList[randomStartNumber];
            }
        } catch (Exception e) {
            NHLogger.sendException(e);
        }
        // Covers a failed read, an empty picked entry, or a list with no entries.
        if (TextUtils.isEmpty(answer)) {
            answer = "不懂就选最长答案";
        }
        updateTitleList(correctAnswer);
        return answer;
    }

    public boolean isLongTextAnswer(int randomStartNumber) {
        return randomStartNumber > 10 && longTextMode == STYLE_TWO;
    }

    private void updateTitleList(String correctAnswer) {
        //干扰项为空或者正确答案大于10就不存
        if (correctAnswer != null && correctAnswer.length() <= 10) {
            if (titleList == null || titleList.length == 0) {
                return;
            }
            StringBuilder emptyTitles = new StringBuilder();
            // Only the first five entries are kept, minus any equal to the correct answer. The
            // saved text ends with a comma, which split drops on the next read. Example: entries
            // a,b,c,d,e,f with correct answer b save a,c,d,e followed by a comma.
            for (int i = 0; i < Math.min(5, titleList.length); i++) {
                if (!titleList[i].equals(correctAnswer)) {
                    emptyTitles.append(titleList[i]).append(",");
                }
            }
            RunLog.d(TAG, "updateTitleList: " + emptyTitles);
            // If nothing remains, an empty string is saved, and the next read falls back to the
            // server config list.
            CounterStore.getInstance().saveTitleList(emptyTitles.toString());
        }
    }

    /**
     * Both the slot's API setting and the ad type must hold; RewardVideoBean uses the same test to
     * decide whether to add this bean.
     */
    private boolean canShowQuiz() {
        return adSlot.isQuizUseApi() && adData.isSpecialAdType();
    }
}
