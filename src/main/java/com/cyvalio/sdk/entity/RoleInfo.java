/*
 * Collects a game role's fields through setters and turns them into a JSONObject via toJson. Every
 * value, levels included, is a String.
 */
package com.cyvalio.sdk.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game role, sent with orders and role events.
 */
public class RoleInfo {
    private String serverID;
    private String serverName;
    private String gameRoleID;
    private String gameRoleName;
    private String gameRoleLevel;
    private String vipLevel;

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public void setGameRoleLevel(String gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Key names differ from field names: gameRoleID goes out as roleId and gameRoleLevel as
     * roleLevel. A level set as "12" stays the string "12".
     */
    public JSONObject toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("serverId", serverID);
        json.put("serverName", serverName);
        json.put("roleId", gameRoleID);
        json.put("roleName", gameRoleName);
        json.put("roleLevel", gameRoleLevel);
        json.put("vipLevel", vipLevel);
        return new JSONObject(json);
    }
}
