/*
 * Mutable holder of a role's fields, all strings including level and VIP, filled through setters
 * before commitRoleInfo; any field left unset stays null.
 */
package com.lordarex.sdk.bean.cp;

/**
 * The game's role, reported with EPSDK.commitRoleInfo.
 */
public class XRoleInfo {
    private String opType;
    private String roleId;
    /**
     * Level is text, for example "12", not a number.
     */
    private String roleLevel;
    private String roleName;
    private String gameServerId;
    private String serverName;
    private String vip;

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
