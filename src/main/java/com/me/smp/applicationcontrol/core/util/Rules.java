package com.me.smp.applicationcontrol.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The application rule types (ACPApplicationRules.APP_RULE_TYPE, RepoToCustomRulesRel.REPO_TYPE;
 * values this build's own), each with its rule table and, where a rule names a repository entry,
 * the repository table, the column a rule refers to (ruleColumn) and the column read (repoColumn).
 */
public enum Rules {
    PRODUCT(1, "ACPProductRules", "ACPProductVendorRel", "PRODUCT_VENDOR_ID", "PRODUCT_VENDOR_ID"),
    FILE_HASH(2, "ACPFileHashRules", "ACPFileHashDetails", "FILE_HASH_ID", "FILE_HASH"),
    FILE_PATH(3, "ACPFilePathRules", null, null, null);

    private final Integer ruleType;
    private final String ruleTable;
    private final String repoTable;
    private final String ruleColumn;
    private final String repoColumn;

    Rules(Integer ruleType, String ruleTable, String repoTable, String ruleColumn, String repoColumn) {
        this.ruleType = ruleType;
        this.ruleTable = ruleTable;
        this.repoTable = repoTable;
        this.ruleColumn = ruleColumn;
        this.repoColumn = repoColumn;
    }

    /** The rule of the type; null for an unknown type. */
    public static Rules getRulesByRuleType(Integer ruleType) {
        for (Rules rule : values()) {
            if (rule.ruleType.equals(ruleType)) {
                return rule;
            }
        }
        return null;
    }

    public static List<String> getRuleTables() {
        List<String> tables = new ArrayList<>();
        for (Rules rule : values()) {
            tables.add(rule.ruleTable);
        }
        return tables;
    }

    public String getRuleTable() {
        return ruleTable;
    }

    public Boolean getRepoAvail() {
        return repoTable != null;
    }

    public String getRepoTable() {
        return repoTable;
    }

    public String getRuleColumn() {
        return ruleColumn;
    }

    public String getRepoColumn() {
        return repoColumn;
    }
}
