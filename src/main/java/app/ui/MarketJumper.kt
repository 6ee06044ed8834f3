package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.ui.feedback.ToastHelper
import com.lorvino.qxai.util.LogUtil
import com.tcxy.ck.util.MarketType

/**
 * 应用市场跳转工具
 *
 * 设计目标：
 * - 零第三方 SDK 依赖
 * - 跳转前通过 installer 识别当前安装来源，优先跳到来源应用市场
 * - 无法直接使用 installer 时，退回到 flavor 渠道的默认厂商市场
 * - 最终在两处都跳不了时，使用系统默认应用市场打开官方商店页面
 *
 * 注意：
 * - 评价页优先直接使用当前包名拼接评价页 Intent。
 * - 升级页优先按外链跳转；若无外链，则退回到 installer 所在应用市场应用内页。
 */
object MarketJumper {

    /** installer 包名与应用市场类型对应表 */
    private val installerMarkets: Map<String, MarketType> = mapOf(
        "com.xiaomi.market"              to MarketType.XIAOMI,
        "com.oppo.market"                to MarketType.OPPO,
        "com.heytap.market"              to MarketType.OPPO,
        "com.bbk.appstore"               to MarketType.VIVO,
        "com.hihonor.appmarket"          to MarketType.HONOR,
        "com.tencent.android.qqdownloader" to MarketType.YINGYONGBAO,
        "com.huawei.appmarket"           to MarketType.HUAWEI,
    )

    /** 市场类型对应包名 */
    private val marketPackages: Map<MarketType, String> = mapOf(
        MarketType.XIAOMI       to "com.xiaomi.market",
        MarketType.OPPO         to "com.heytap.market",
        MarketType.VIVO         to "com.bbk.appstore",
        MarketType.HONOR        to "com.hihonor.appmarket",
        MarketType.YINGYONGBAO  to "com.tencent.android.qqdownloader",
        MarketType.HUAWEI       to "com.huawei.appmarket",
    )

    // ====================== 公开 API ======================

    /**
     * 跳转评价页
     * 优先级：installer自动识别市场 > flavor 渠道默认市场 > 系统默认应用市场 > Toast
     */
    fun openReviewPage(context: Context) {
        // ============ 第一优先级：installer 自动识别 ============
        val installer = getInstallerPackage(context)
        LogUtil.debug("MarketUtil", "评价跳转 [第一优先级] installer: $installer")
        // A null installer (the lookup threw or returned nothing) or an empty one skips straight
        // to the fallback-market tier.
        if (!installer.isNullOrEmpty()) {
            // Lookup is by exact package string. Two installer names map to OPPO, so an installer
            // of com.oppo.market resolves to OPPO and is then checked as com.heytap.market through
            // marketPackages.
            val installerMarket = installerMarkets[installer]
            LogUtil.debug("MarketUtil", "评价跳转 installer 匹配市场: $installerMarket")
            if (installerMarket != null) {
                val targetPkg = marketPackages[installerMarket]
                // Checking installation first lets this tier be skipped with its own log. If the
                // store is present but the launch still fails, control also falls through to the
                // next tier.
                if (!targetPkg.isNullOrEmpty() && isMarketInstalled(context, targetPkg)) {
                    LogUtil.debug("MarketUtil", "评价跳转准备打开市场（installer）: $targetPkg")
                    // Returns only on a successful launch; a false result falls through to the
                    // fallback market below.
                    if (startMarketActivity(
                            context,
                            buildReviewIntent(context, installerMarket),
                            "评价[installer]"
                        )) return
                } else {
                    LogUtil.debug("MarketUtil", "评价跳转 installer 对应市场未安装: $targetPkg，降级到 flavor 策略")
                }
            } else {
                LogUtil.debug("MarketUtil", "评价跳转 installer 不在支持列表: $installer，降级到 flavor 策略")
            }
        } else {
            LogUtil.debug("MarketUtil", "评价跳转 installer 为空，降级到 flavor 策略")
        }

        // ============ 第二优先级：flavor 默认市场 ============
        LogUtil.debug("MarketUtil", "评价跳转 [第二优先级] flavor: oppo")
        // getFallbackMarketType returns the OPPO type, so this tier targets com.heytap.market
        // whatever the installer was.
        val flavorMarket = getFallbackMarketType()
        LogUtil.debug("MarketUtil", "评价跳转 flavor 匹配市场: $flavorMarket")
        if (flavorMarket != null) {
            val targetPkg = marketPackages[flavorMarket]
            if (!targetPkg.isNullOrEmpty() && isMarketInstalled(context, targetPkg)) {
                LogUtil.debug("MarketUtil", "评价跳转准备打开市场（flavor）: $targetPkg")
                if (startMarketActivity(
                        context,
                        buildReviewIntent(context, flavorMarket),
                        "评价[flavor]"
                    )) return
            } else {
                LogUtil.debug("MarketUtil", "评价跳转 flavor 对应市场未安装: $targetPkg，降级到兜底策略")
            }
        } else {
            LogUtil.debug("MarketUtil", "评价跳转 flavor 无法匹配市场，降级到兜底策略")
        }

        // ============ 第三优先级：发起方兜底 ============
        LogUtil.debug("MarketUtil", "评价跳转 [兜底] 尝试打开系统默认应用市场评价页")
        if (startMarketActivity(
                context,
                buildGenericMarketIntent(context),
                "评价[兜底]"
            )) return

        // ============ 最终兜底：Toast ============
        LogUtil.error("MarketUtil", "评价跳转彻底失败: 系统默认应用市场也无法打开")
        // Reached only when every tier above returned false; the message asks the user to search
        // the store by hand.
        showToast("请在应用商店搜索轻息 AI 进行评价")
    }

    /**
     * 跳转升级页
     *
     * @param externalUrl 外部跳转链接（若有则优先使用，url scheme 跳转）
     */
    fun openUpgradePage(context: Context, externalUrl: String?) {
        // ============ 第一优先级：外部 url ============
        if (!externalUrl.isNullOrEmpty()) {
            LogUtil.debug("MarketUtil", "升级跳转 [第一优先级] 使用外部 url: $externalUrl")
            // buildExternalUrlIntent returns null when building the Intent throws, and that case
            // falls through like a failed launch.
            val urlIntent = buildExternalUrlIntent(externalUrl)
            if (urlIntent != null && startMarketActivity(context, urlIntent, "升级[url]")) {
                return
            }
            LogUtil.debug("MarketUtil", "外部 url 跳转失败，降级到 installer 策略")
        }

        // ============ 第二优先级：installer ============
        val installer = getInstallerPackage(context)
        LogUtil.debug("MarketUtil", "升级跳转 [第二优先级] installer: $installer")
        // Unlike the review path, the upgrade path has no fixed fallback-market tier. An unknown,
        // missing or uninstalled installer store goes straight to the generic Intent.
        if (!installer.isNullOrEmpty()) {
            val installerMarket = installerMarkets[installer]
            LogUtil.debug("MarketUtil", "升级跳转匹配市场: $installerMarket")
            if (installerMarket != null) {
                val targetPkg = marketPackages[installerMarket]
                if (!targetPkg.isNullOrEmpty() && isMarketInstalled(context, targetPkg)) {
                    LogUtil.debug("MarketUtil", "升级跳转准备打开市场: $targetPkg")
                    // buildUpgradeIntent opens the plain details page. For XIAOMI it differs from
                    // the review Intent only by leaving out showComment=1.
                    if (startMarketActivity(
                            context,
                            buildUpgradeIntent(context, installerMarket),
                            "升级[installer]"
                        )) return
                }
            }
        }

        // ============ 第三优先级：发起方兜底 ============
        LogUtil.debug("MarketUtil", "升级跳转 [兜底] 尝试打开系统默认应用市场")
        if (startMarketActivity(
                context,
                buildGenericMarketIntent(context),
                "升级[兜底]"
            )) return

        // ============ 最终兜底：Toast ============
        LogUtil.error("MarketUtil", "升级跳转彻底失败: 系统默认应用市场也无法打开")
        showToast("暂时无法打开应用商店，请稍后重试")
    }

    // ====================== 内部工具方法 ======================

    /**
     * 构造系统默认应用市场 Intent
     *
     * 使用标准 market:// 协议，交给系统默认应用市场处理。
     */
    private fun buildGenericMarketIntent(context: Context): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
    }

    /** 构造评价页 Intent */
    private fun buildReviewIntent(context: Context, type: MarketType): Intent {
        // Each branch pairs a store-specific URI with setPackage so only that store can handle it.
        // The when is an expression with no else, so a new MarketType constant will not compile
        // until it gets a branch here and in buildUpgradeIntent.
        val packageName = context.packageName
        return when (type) {
            // This is the only branch carrying a review-specific parameter; every other branch
            // builds the same Intent as buildUpgradeIntent.
            MarketType.XIAOMI      -> Intent(Intent.ACTION_VIEW,
                Uri.parse("mimarket://details?id=${packageName}&showComment=1")).apply {
                setPackage("com.xiaomi.market")
            }
            MarketType.OPPO        -> Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${packageName}")).apply {
                setPackage("com.heytap.market")  // OPPO 使用的是 heytap.market 包名
            }
            MarketType.VIVO        -> Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${packageName}")).apply {
                setPackage("com.bbk.appstore")
            }
            MarketType.HONOR       -> Intent(Intent.ACTION_VIEW,
                Uri.parse("appmarket://details?id=${packageName}")).apply {
                setPackage("com.hihonor.appmarket")
            }
            // YINGYONGBAO uses a different path and query key (appdetails, pname) from the other
            // stores.
            MarketType.YINGYONGBAO -> Intent(Intent.ACTION_VIEW,
                Uri.parse("tmast://appdetails?pname=${packageName}")).apply {
                setPackage("com.tencent.android.qqdownloader")
            }
            // HONOR and HUAWEI share the appmarket scheme and differ only in the package set here.
            MarketType.HUAWEI      -> Intent(Intent.ACTION_VIEW,
                Uri.parse("appmarket://details?id=${packageName}")).apply {
                setPackage("com.huawei.appmarket")
            }
        }
    }

    /**
     * 构造升级页 Intent（到应用详情页，而非评价页）
     */
    private fun buildUpgradeIntent(context: Context, type: MarketType): Intent {
        val packageName = context.packageName
        return when (type) {
            // Mirrors buildReviewIntent type by type, with the same scheme and package, minus the
            // review parameter.
            MarketType.XIAOMI      -> Intent(Intent.ACTION_VIEW,
                Uri.parse("mimarket://details?id=${packageName}")).apply {
                setPackage("com.xiaomi.market")
            }
            MarketType.OPPO        -> Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${packageName}")).apply {
                setPackage("com.heytap.market")
            }
            MarketType.VIVO        -> Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${packageName}")).apply {
                setPackage("com.bbk.appstore")
            }
            MarketType.HONOR       -> Intent(Intent.ACTION_VIEW,
                Uri.parse("appmarket://details?id=${packageName}")).apply {
                setPackage("com.hihonor.appmarket")
            }
            MarketType.YINGYONGBAO -> Intent(Intent.ACTION_VIEW,
                Uri.parse("tmast://appdetails?pname=${packageName}")).apply {
                setPackage("com.tencent.android.qqdownloader")
            }
            MarketType.HUAWEI      -> Intent(Intent.ACTION_VIEW,
                Uri.parse("appmarket://details?id=${packageName}")).apply {
                setPackage("com.huawei.appmarket")
            }
        }
    }

    /**
     * 构造外部 url Intent
     * 不设包名，让系统或自带 DeepLink 路由处理。
     * 但若 url 是自定义市场 scheme（mimarket/tmast 等），优先设置对应的 package。
     */
    private fun buildExternalUrlIntent(url: String): Intent? {
        return try {
            // Uri.parse does not validate its input, so a malformed URL usually still yields an
            // Intent and fails later in startMarketActivity, which catches it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // 尝试从 scheme 提取 package
            val pkg = resolvePackageFromUrl(url)
            if (pkg != null) {
                intent.setPackage(pkg)
                LogUtil.debug("MarketUtil", "url intent setPackage: $pkg")
            }
            intent
        } catch (e: Exception) {
            LogUtil.error("MarketUtil", "解析外部 url 失败: ${e.message}")
            null
        }
    }

    /** 获取 APP 的安装来源包名 */
    private fun getInstallerPackage(context: Context): String? {
        return try {
            val pm = context.packageManager
            // getInstallSourceInfo exists from API 30 (R); older devices use the deprecated
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Either call can throw if the package is not found. The catch turns any failure
                // into null, which callers treat as no installer.
                pm.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(context.packageName)
            }
        } catch (e: Exception) {
            LogUtil.error("MarketUtil", "获取 installer 失败: ${e.message}")
            null
        }
    }

    /** 检查对应应用市场是否已安装 */
    private fun isMarketInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Only success matters here, and flag 0 asks for no extra data. Any exception,
            // including package not found, is reported as not installed.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: Exception) {
            LogUtil.error("MarketUtil", "应用市场未安装: $packageName")
            false
        }
    }

    /** flavor 策略使用的默认市场类型（固定为 OPPO） */
    private fun getFallbackMarketType(): MarketType? {
        // Used only by openReviewPage's second tier. The nullable return lets the caller's null
        // branch log and skip to the generic Intent.
        return MarketType.OPPO
    }

    /** 从 url 中提取市场包名 */
    private fun resolvePackageFromUrl(url: String): String? {
        // mimarket:// → 小米市场包名
        if (url.startsWith("mimarket://")) return "com.xiaomi.market"
        // tmast:// → 应用宝包名
        if (url.startsWith("tmast://")) return "com.tencent.android.qqdownloader"
        // market:// → OPPO 市场包名
        if (url.startsWith("market://")) return "com.heytap.market"
        // appmarket:// → 由 intent 本身处理，不设 package
        if (url.startsWith("appmarket://")) return null
        // Any other scheme, such as https, gets no package, so the system routes it to whichever
        // app handles it.
        return null
    }

    /** 显示 Toast */
    private fun showToast(msg: String) {
        ToastHelper.show(msg)
    }

    /**
     * 启动市场 Activity
     *
     * @return true 表示 startActivity 成功，false 表示失败
     */
    private fun startMarketActivity(context: Context, intent: Intent, label: String): Boolean {
        return try {
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, such as an
            // application context. The flag is added to the caller's Intent object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            LogUtil.debug("MarketUtil", "startActivity 成功 [$label]")
            true
        } catch (e: Exception) {
            // Any exception, commonly ActivityNotFoundException when nothing matches or the bound
            // package has no matching activity, is reduced to false so the caller tries its next
            // tier.
            LogUtil.error("MarketUtil", "startActivity 失败 [$label]: ${e.message}")
            false
        }
    }
}
