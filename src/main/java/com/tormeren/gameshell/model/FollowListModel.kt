package com.tormeren.gameshell.model

/**
 * 任务中心列表：任务和用户的红包券数量
 */
class FollowListModel(
    var list: List<FollowTaskInfo>? = null,
    var coupons: String? = null
)
