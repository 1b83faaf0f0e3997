package com.zenvolio.core.database.handler;

import com.zenvolio.core.database.DatabaseHelper;

public class RemarksHandler {
    /** The remark that role roleId keeps for targetId, "" when none. */
    public static String getRemark(int roleId, int type, String targetId) {
        return DatabaseHelper.queryString("SELECT remark FROM remark WHERE role_id = ? AND type = ? AND target_id = ?",
                String.valueOf(roleId), String.valueOf(type), targetId);
    }
}
