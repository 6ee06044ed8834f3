package com.tcxy.ck.util

/** 应用市场类型（MarketJumper 用来挑选市场包名与跳转 Intent）。 */
enum class MarketType { XIAOMI, OPPO, VIVO, HONOR, YINGYONGBAO, HUAWEI }
