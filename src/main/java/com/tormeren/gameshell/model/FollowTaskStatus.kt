package com.tormeren.gameshell.model

/**
 * 任务中心任务状态，code 为服务端的 status
 */
enum class FollowTaskStatus(val code: Int) {
    // 进行中
    DOING(0),
    // 已完成，待下载安装
    END(1),
    // 奖励待领取
    REWARD(2),
    // 任务异常
    ERROR(3),
    // 奖励已领取
    DONE(4),
    UNKNOWN(-1);

    companion object {
        /**
         * Codes not listed give UNKNOWN, and so does -1 itself.
         */
        fun of(code: Int): FollowTaskStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
