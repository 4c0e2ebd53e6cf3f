/*
 * 平台替身：金蝶云苍穹 UserServiceHelper 的替身，按本项目的调用编写。
 * 当前登录用户由调用方设定，登录本身不重建。
 */
package kd.bos.servicehelper.user;

/**
 * 用户服务
 */
public class UserServiceHelper {

    private static long currentUserId;

    public static long getCurrentUserId() {
        return currentUserId;
    }

    /**
     * 设定当前登录用户
     */
    public static void setCurrentUserId(long userId) {
        currentUserId = userId;
    }
}
