/*
 * Holds the view ID constants the app refers to by name, one public static int each. Field values
 * rise strictly in alphabetical field order, from 2131296355 to 2131296978, so no two names share
 * an ID. The class is final with a private constructor and carries no behaviour of its own.
 */
package com.lorvino.qxai;

public final class R$id {
    /**
     * Fields are static but not final, so they are not compile-time constants. Java rejects them
     * as switch case labels, so comparing against a view's ID needs if/else with ==.
     */
    public static int bottomNav = 2131296355;
    public static int btnAgree = 2131296362;
    public static int btnApplyEnv = 2131296363;
    public static int btnClose = 2131296365;
    public static int btnDisagree = 2131296366;
    public static int btnEmptyNewChat = 2131296367;
    public static int btnJumpRoute = 2131296368;
    public static int btnLogin = 2131296369;
    public static int btnNewChat = 2131296370;
    public static int btnPrivacyCancel = 2131296372;
    public static int btnPrivacyConfirm = 2131296373;
    public static int btnRefresh = 2131296374;
    public static int btnReset = 2131296375;
    public static int btnSelectEnv = 2131296376;
    public static int btnSelectRoute = 2131296377;
    public static int btnSendCode = 2131296378;
    public static int btnSkip = 2131296379;
    public static int btnStart = 2131296380;
    public static int btnVersionCancel = 2131296381;
    public static int btnVersionUpdate = 2131296382;
    public static int cbAgreement = 2131296394;
    public static int contentContainer = 2131296424;
    public static int contentLayout = 2131296425;
    /**
     * dot0, dot1 and dot2 are consecutive (2131296458 to 2131296460), so dot0 plus an index from 0
     * to 2 gives the matching field. An index of 3 gives 2131296461, which no field here holds.
     */
    public static int dot0 = 2131296458;
    public static int dot1 = 2131296459;
    public static int dot2 = 2131296460;
    public static int emptyStateView = 2131296480;
    public static int etCode = 2131296486;
    public static int etDomain = 2131296487;
    public static int etPhone = 2131296488;
    public static int etRoute = 2131296489;
    public static int fragmentContainer = 2131296509;
    public static int headerBar = 2131296526;
    public static int indicatorContainer = 2131296548;
    public static int ivBack = 2131296555;
    public static int ivBgImage = 2131296556;
    public static int ivBill = 2131296557;
    public static int ivChat = 2131296558;
    public static int ivClearCode = 2131296559;
    public static int ivClearPhone = 2131296560;
    public static int ivDetails = 2131296561;
    public static int ivEmpty = 2131296563;
    public static int ivGuide = 2131296564;
    public static int ivHeaderBg = 2131296565;
    public static int ivLogo = 2131296567;
    public static int ivMine = 2131296568;
    public static int ivNameLogo = 2131296569;
    public static int ivRight = 2131296572;
    public static int ivSmsTip = 2131296573;
    public static int ivSplash = 2131296574;
    public static int navBar = 2131296654;
    /**
     * number and numberPassword are adjacent (2131296673, 2131296674). text (2131296886) and
     * textPassword (2131296889) are not adjacent.
     */
    public static int number = 2131296673;
    public static int numberPassword = 2131296674;
    public static int progressBar = 2131296699;
    public static int recyclerView = 2131296723;
    public static int scrollMessage = 2131296747;
    public static int scrollView = 2131296748;
    /**
     * The sk1 and sk2 groups each hold six fields with the same suffixes in the same order:
     * Amount, Badge, Footer, Icon, Info, Name. So each sk2 field equals its sk1 partner plus 6,
     * for example sk1Amount at 2131296806 and sk2Amount at 2131296812.
     */
    public static int sk1Amount = 2131296806;
    public static int sk1Badge = 2131296807;
    public static int sk1Footer = 2131296808;
    public static int sk1Icon = 2131296809;
    public static int sk1Info = 2131296810;
    public static int sk1Name = 2131296811;
    public static int sk2Amount = 2131296812;
    public static int sk2Badge = 2131296813;
    public static int sk2Footer = 2131296814;
    public static int sk2Icon = 2131296815;
    public static int sk2Info = 2131296816;
    public static int sk2Name = 2131296817;
    public static int skAppTitleBar = 2131296818;
    public static int skSecBtn = 2131296819;
    public static int skSecTitle = 2131296820;
    public static int skStatusBarSpacer = 2131296821;
    public static int skSumAmount = 2131296822;
    public static int skSumCircle = 2131296823;
    public static int skSumDivider = 2131296824;
    public static int skSumRow2Left = 2131296825;
    public static int skSumRow2Right = 2131296826;
    public static int skSumSubtitle = 2131296827;
    public static int skSumTitle = 2131296828;
    public static int skeletonLayout = 2131296829;
    public static int spacerVersion = 2131296840;
    /**
     * The four tab IDs run consecutively from 2131296864 to 2131296867 in the order Bill, Chat,
     * Details, Mine. The matching ivBill, ivChat, ivDetails and ivMine IDs (2131296557,
     * 2131296558, 2131296561, 2131296568) are not consecutive.
     */
    public static int tabBill = 2131296864;
    public static int tabChat = 2131296865;
    public static int tabDetails = 2131296866;
    public static int tabMine = 2131296867;
    public static int text = 2131296886;
    public static int textPassword = 2131296889;
    public static int toolbar = 2131296912;
    public static int tvAppInfo = 2131296926;
    public static int tvAreaCode = 2131296927;
    public static int tvEmptyDesc = 2131296930;
    public static int tvEnvDesc = 2131296931;
    public static int tvEnvLabel = 2131296932;
    public static int tvNoSms = 2131296933;
    public static int tvPrivacyFooter = 2131296934;
    public static int tvPrivacyMessage = 2131296935;
    public static int tvPrivacyPolicy = 2131296936;
    public static int tvPrivacyTitle = 2131296937;
    public static int tvProtocolText = 2131296938;
    public static int tvRouteDesc = 2131296940;
    public static int tvRouteTitle = 2131296941;
    public static int tvServiceAgreement = 2131296942;
    public static int tvSmsMessage = 2131296943;
    public static int tvTime = 2131296944;
    public static int tvTips = 2131296945;
    public static int tvTitle = 2131296946;
    public static int tvVersionContent = 2131296947;
    public static int tvVersionTitle = 2131296948;
    public static int vgCodeBg = 2131296965;
    public static int vgPhoneBg = 2131296966;
    public static int viewPager = 2131296969;
    public static int webView = 2131296978;

    private R$id() {
    }
}
