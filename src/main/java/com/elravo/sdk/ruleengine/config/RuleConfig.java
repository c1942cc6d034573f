/*
 * Holds one rule entry that fastjson builds from the rule_engine JSON array: the scene it targets,
 * the rule text with its hash, and a test-mode flag. The last two fields are runtime state left
 * out of serialization. parsed becomes true after any parse attempt, even a failed one that leaves
 * parsedRule null.
 */
package com.elravo.sdk.ruleengine.config;

import android.util.Pair;

import com.alibaba.fastjson.annotation.JSONField;
import com.elravo.sdk.ruleengine.Rule;

import org.json.JSONObject;

public class RuleConfig {

    @JSONField(name = "name")
    public String name;

    /**
     * 平台投放的场景名
     */
    @JSONField(name = "scene")
    public String scene;

    @JSONField(name = "version_name")
    public String versionName;

    @JSONField(name = "version_id")
    public int versionId;


    @JSONField(name = "achieve_method")
    public int achieveMethod;

    /**
     * 规则配置
     */
    @JSONField(name = "rule_and_data")
    public String ruleAndData;

    /**
     * 规则配置 MD5
     */
    @JSONField(name = "rule_and_data_md5")
    public String ruleAndDataMd5;

    /**
     * 测试模式
     */
    @JSONField(name = "test_mode")
    public String testMode;

    /**
     * 规则是否解析，默认未解析
     */
    @JSONField(serialize = false)
    public boolean parsed = false;

    /**
     * 解析后的规则和服务端数据
     */
    @JSONField(serialize = false)
    public Pair<Rule, JSONObject> parsedRule;

}
