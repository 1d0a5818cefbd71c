/*
 * Hosts the main screen. At creation it either renders a QuasaTra home page, natively through
 * Compose or inside a web view, or falls back to the classic toolbar layout with
 * ShopMainFragmentV2. It then starts a set of network and preference checks: shop status, popup
 * ads, announcements, force login or promotion, notification and screenshot permissions, VIP
 * settings, widget action and employee referral. Each check sets its own flag on the shared
 * MainActivityActionController, may queue a MainPageActionType, and calls runNextAction. The
 * controller's LiveData events, observed in observeViewModels, then show the matching dialog, and
 * each dialog reports back through onActionFinished or runNextAction. Most checks run again in
 * onResume, and the controller is reset on every resume after the first.
 */
package com.torlanix

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.LaunchedEffect
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity

import com.quasatra.app.androiduicore.presentation.dcViewModels
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.platformevent.actions.app.ShowMemberCardPopupAction
import com.quasatra.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.torlanix.activity.RetrofitActivity
import com.torlanix.ads.CmsThemeAdInfo
import com.torlanix.ads.floatingad.FloatingAdViewModel
import com.torlanix.ads.floatingad.FloatingAdViewModelFactory
import com.torlanix.ads.google.GoogleAdLoadingStatus
import com.torlanix.ads.google.NyGoogleAdView
import com.torlanix.ads.popupad.GoogleAdManagerPopupAd
import com.torlanix.ads.popupad.ImagePopupAd
import com.torlanix.ads.popupad.PopupAd
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.announcement.AnnouncementHelper
import com.torlanix.announcement.AnnouncementSharedPreferencesHelper
import com.torlanix.announcement.ForceLogoutHelper
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.backpressed.EnhancedBackPressedCallback
import com.torlanix.base.config.QuasaTraDebugPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.deferredEvent.Event
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.helper.PermissionHelperV2
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.menu.EmptyMenuHelper
import com.torlanix.base.menu.IMenuHelper
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.modulecontract.login.MemberPresentDialogPresentType
import com.torlanix.base.repo.sharedprefs.TorlaNixSharedPrefs
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.screenshotdetect.OnBtnClickListener
import com.torlanix.base.screenshotdetect.ScreenshotRequestDialog
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.DownloadController
import com.torlanix.base.utils.datetimeformatter.TimeUtils
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.utils.registerBackPressCallback
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.cms.views.membercard.CmsMemberCardViewModel
import com.torlanix.cpdl.CpdlInstallReferrerReceiver
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode as ApiReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.memberzone.presentvalidation.ReturnCode
import com.torlanix.data.model.notify.NotifyProfile
import com.torlanix.data.model.referee.RefereeRegisterType
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.quasatra.QuasaTraDebugDialog
import com.torlanix.quasatra.QuasaTraInitializer
import com.torlanix.quasatra.QuasaTraUtils
import com.torlanix.quasatra.ui.QuasaTraMainPage
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.ecoupon.helper.PromotionChecker
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.ecoupon.helper.ShopHomePresentDialog
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.mainactivity.MainActivityActionController
import com.torlanix.mainactivity.MainActivityRepo
import com.torlanix.mainactivity.MainActivityViewModel
import com.torlanix.mainactivity.MainActivityViewModelFactory
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.memberzone.custom.CustomMemberZoneFragment
import com.torlanix.memberzone.v3.MemberZoneFragmentV3
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.postnotification.PostNotificationDialog
import com.torlanix.postnotification.PostNotificationMode
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.settings.NySetting
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.theme.setComposeView
import com.torlanix.trace.pager.TraceListTabFragment
import com.torlanix.utils.CookieHelper
import com.torlanix.utils.DoNothingIntentUrlHandler
import com.torlanix.utils.WidgetAction
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.wallet.WalletLauncherStore
import com.torlanix.wallet.WalletPageType
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.nywebview.back.WebViewBackHandler
import com.torlanix.web.nywebview.quasatra.DCWebViewUtils
import com.torlanix.web.nywebview.quasatra.LegacyDcWebView
import com.payments91app.sdk.wallet.StoredValueIdType
import com.tbruyelle.rxpermissions2.RxPermissions

import java.lang.ref.WeakReference

/**
 * Implements MainPageActionControlListener so that hosted pages can report that a queued main-page
 * action is done; onMainPageActionFinished forwards this to the same actionController the checks
 * feed.
 */
class MainActivity : RetrofitActivity(), MainPageActionControlListener {

    /**
     * Assigned first thing in onCreate. setupInitProcess, checkNotificationPermission and
     * loadVipSettings all read it, so nothing that uses it may run before that assignment.
     */
    private lateinit var prefs: TorlaNixSharedPrefs
    /**
     * Stays null in the classic layout; only openDCNativeHome and openDCWebHome create it around
     * their FloatingToolbox. The native page's scroll callback uses a safe call, so scrolls before
     * creation are dropped.
     */
    private var scrollDetector: ScrollDetector? = null
    /**
     * The ShowWalletAction instance registered by setupWalletActions. It is kept so onDestroy can
     * unregister exactly the object that was registered; it stays null when the native QuasaTra
     * home was never opened.
     */
    private var walletAction: ShowWalletAction? = null
    /**
     * The ShowMemberCardPopupAction counterpart of walletAction, kept for the same unregister step
     * in onDestroy.
     */
    private var memberCardAction: ShowMemberCardPopupAction? = null
    /**
     * Built in onCreate from an RxPermissions bound to this activity. It is used both to request
     * permissions and, in loadVipSettings, to test whether the read-media-images permission is
     * already granted.
     */
    private lateinit var permissionHelper: PermissionHelperV2

    override fun getToolbarElevation(): Elevation = Elevation.LevelZero

    private var menuHelper: IMenuHelper? = null

    /**
     * Guards the force-login dialog. onResume sets it when it queues ForceLogin; while it is true,
     * later resumes skip the promotion cookie check. The third callback of showLoginDialog clears
     * it again.
     */
    private var loginPopupShown = false

    /**
     * Created only when the announcement response has entries. It receives actionController and
     * queues Announcement through its callback when it decides the announcement should show.
     */
    private var announcementHelper: AnnouncementHelper? = null

    /**
     * Created only when forceLogouts is non-empty. The showForceLogoutEvent observer calls it
     * through a safe call, so the event does nothing while it is null.
     */
    private var forceLogoutHelper: ForceLogoutHelper? = null

    /**
     * The popup ad dialog most recently built by the showAdEvent observer. subscribeFloatingAd
     * reads isVisible on it so an image ad is not queued again while one is on screen.
     */
    private var popupAd: PopupAd? = null

    /**
     * In-memory copy of the persisted "notification permission requested" preference, reloaded by
     * each checkNotificationPermission. The notificationPermissionEvent observer sets it so that
     * the dialog appears at most once per activity.
     */
    private var notificationPermissionRequested: Boolean = false

    /**
     * In-memory copy of the screenshot-detection preference, synced from prefs in loadVipSettings.
     * It is exposed through isScreenshotPermissionRequested and setScreenshotPermissionRequested.
     */
    private var screenshotPermissionRequested: Boolean = false

    /**
     * Used only when back is pressed on one of the root fragments with nothing else to pop; it
     * decides whether to call the finish lambda it is given.
     */
    private val backPressHelper = BackPressHelper()

    /**
     * One controller per activity, shared with MainActivityViewModelFactory, AnnouncementHelper
     * and ForceLogoutHelper. Every check and every dialog in this class goes through this single
     * queue.
     */
    private val actionController: MainActivityActionController by lazy {
        MainActivityActionController()
    }

    private val appStatusChecker: AppStatusChecker by lazy {
        AppStatusChecker(this)
    }

    /**
     * The result callback always marks the promotion step as checked. It queues Coupon only for
     * results other than NoResult, storing the result before runNextAction so the controller
     * already holds it when the step runs.
     */
    private val promotionChecker: PromotionChecker by lazy {
        PromotionChecker(PromotionSharePreferenceHelper(this)) { result ->
            actionController.isPromotionChecked = true
            if (result !is PromotionCheckResult.NoResult) {
                actionController.addAction(MainActivityActionController.MainPageActionType.Coupon)
                actionController.promotionCheckResult = result
            }
            actionController.runNextAction()
        }
    }

    /**
     * True only until the end of the first onResume. It keeps the controller from being reset on
     * that first resume and allows the force-login popup only then.
     */
    private var firstResume = true

    /**
     * Built from applicationContext, so the repository does not keep a reference to this activity
     * itself.
     */
    private val repo: MainActivityRepo by lazy {
        MainActivityRepo(applicationContext)
    }

    /**
     * Created at construction time with this activity. launcher reads it lazily, so the launcher
     * is only built on first use, in setupInitProcess or a QuasaTra page.
     */
    private val walletLauncherStore: WalletLauncherStore = WalletLauncherActivityStore(this)

    private val launcher: WalletLauncher by lazy { walletLauncherStore.launcher }

    private val memberCardViewModel: CmsMemberCardViewModel by viewModels()

    /**
     * Built through FloatingAdViewModelFactory; subscribeFloatingAd pushes each floating ad
     * wrapper into it.
     */
    private val floatingAdViewModel: FloatingAdViewModel by lazy {
        ViewModelProvider(
            this,
            FloatingAdViewModelFactory(this)
        )[FloatingAdViewModel::class.java]
    }

    /**
     * The factory receives the same repo and actionController, so data loaded by loadData can feed
     * the same action queue.
     */
    private val mainActivityViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(
            this,
            MainActivityViewModelFactory(repo, actionController)
        ).get(
            MainActivityViewModel::class.java
        )
    }

    /**
     * Drives the QuasaTra web view: scroll-to-top calls goTop and the back handler calls
     * goBack. It is unused in native or classic mode.
     */
    private val webController = NyWebController()

    /**
     * Constructed with onBackPressedDispatcher during field setup, but its callback is added to
     * the dispatcher only once the web view reports it is ready in openDCWebHome.
     */
    private val webViewBackHandler = WebViewBackHandler(
        webController,
        onBackPressedDispatcher
    )

    /**
     * Shared with the QuasaTra pages. showBarcodeOrLogin stores ShowBarcodePopupAfterLogin here
     * before opening login, so the barcode can be shown once login completes.
     */
    private val deferredEventService = DeferredEventService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These two must be set before setupInitProcess and the observers, which use them right
        // away.
        prefs = TorlaNixSharedPrefs(this)
        permissionHelper = PermissionHelperV2(RxPermissions(this))

        // Routes every system back press through handleBackPress, which either performs the
        // default back or finishes the activity.
        registerBackPressCallback { handleBackPress(it) }

        val dcInitInfo = QuasaTraAppProvider.getQuasaTraInitInfo()
        val homePagePath = dcInitInfo?.homePageMeta?.homePagePath
        // QuasaTra is used only when the init info says it is available and the home path is
        // non-blank; anything else, including null init info, falls through to the classic layout.
        if (dcInitInfo?.isAvailable == true && !homePagePath.isNullOrBlank()) {
            val dcApp = QuasaTraAppProvider.getQuasaTraApp()
            // Enum valueOf needs the configured string to match a constant name exactly; it throws
            // IllegalArgumentException for any other value.
            val openMode = QuasaTraDebugPrefs.OpenMode
                .valueOf(NyConfigV2.getQuasaTraOpenMode())
            when (openMode) {
                QuasaTraDebugPrefs.OpenMode.WEBVIEW -> {
                    openDCWebHome(dcApp, homePagePath)
                }

                QuasaTraDebugPrefs.OpenMode.NATIVE -> {
                    openDCNativeHome(dcApp, homePagePath)
                }

                QuasaTraDebugPrefs.OpenMode.DEFAULT -> {
                    // In DEFAULT mode the choice is delegated to QuasaTraUtils, which is given
                    // the shop domain, the home path and the forced web-view list from the SW
                    // domain config; true means web, false means native.
                    val forceWebViewList = NyConfigV2.getSwDomainDcConfig()
                        .getForceWebViewListFromSwDomain()
                    val isQuasaTraWebPath = QuasaTraUtils.isQuasaTraWebPath(
                        dcApp,
                        NyConfigV2.getShopDomain(),
                        homePagePath,
                        forceWebViewList
                    )
                    if (isQuasaTraWebPath) {
                        openDCWebHome(dcApp, homePagePath)
                    } else {
                        openDCNativeHome(dcApp, homePagePath)
                    }
                }
            }
            // Passing true tells setupInitProcess not to add ShopMainFragmentV2, because the
            // QuasaTra Compose content already fills the screen.
            setupInitProcess(savedInstanceState, true)
        } else {
            // The log level is fixed at Debug here. The message is built only if the DCLogger
            // threshold allows Debug, and it is emitted only if Kermit's minimum severity allows
            // it too. For example, a threshold of Info is above Debug, so nothing is logged.
            val logLevel = LogLevel.Debug
            if (DCLogger._logLevelThreshold.value <= logLevel.value) {
                val message = "QuasaTra is unavailable cause dcInitInfo = $dcInitInfo"
                val severity = when (logLevel) {
                    LogLevel.Verbose -> Severity.Verbose
                    LogLevel.Debug -> Severity.Debug
                    LogLevel.Info -> Severity.Info
                    LogLevel.Warn -> Severity.Warn
                    LogLevel.Error -> Severity.Error
                    else -> null
                }
                if (severity != null && Logger.config.minSeverity <= severity) {
                    Logger.processLog(severity, Logger.tag, null, message)
                }
            }
            // The layout must be inflated before the toolbar is looked up. The inset calls remove
            // the start inset, including the navigation-icon gap, while keeping the current end
            // inset.
            setContentView(R.layout.activity_main)
            with(this.findView<Toolbar>(R.id.activity_main_toolbar)) {
                setContentInsetStartWithNavigation(0)
                setContentInsetsRelative(0, contentInsetEnd)
                setSupportActionBar(this)
            }
            setupInitProcess(savedInstanceState, false)
        }
    }

    /**
     * Resolves back presses in a fixed order: pop the fragment back stack if it has entries,
     * otherwise let the first fragment that implements BackPressedHandler consume the press,
     * otherwise apply the root-fragment rule below.
     */
    private fun handleBackPress(callback: EnhancedBackPressedCallback) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        // Scans every added fragment, not just the one in content_frame, and takes the first that
        // implements BackPressedHandler.
        val backPressedFragment = supportFragmentManager.fragments.stream()
            .filter { it is BackPressedHandler }
            .map { it as BackPressedHandler }
            .findFirst()
        if (backStackEntryCount > 0) {
            callback.performBackPressed()
        } else if (backPressedFragment.isPresent) {
            // A false return means the fragment did not consume the press, so the default back
            // behaviour runs.
            if (!backPressedFragment.get().onBackPressed()) {
                callback.performBackPressed()
            }
        } else {
            // On a root tab fragment, or with no fragment at all, backPressHelper decides when the
            // activity finishes. On any other top-level fragment, back first returns to
            // ShopMainFragmentV2 instead of leaving.
            if (currentFragment is ShopMainFragmentV2 ||
                currentFragment is TraceListTabFragment ||
                currentFragment is MemberZoneFragmentV3 ||
                currentFragment is CustomMemberZoneFragment ||
                currentFragment == null
            ) {
                backPressHelper.handleBackPressed(this) {
                    callback.finishActivity()
                }
            } else {
                FragmentNavigator.builder()
                    .fragment(ShopMainFragmentV2())
                    .containerId(R.id.content_frame)
                    .commit(this)
            }
        }
    }

    /**
     * Does nothing below API 33 (TIRAMISU), where the runtime notification permission does not
     * exist. The dialog cannot be cancelled, so the user has to go through its request button.
     */
    private fun showNotificationPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationDialog = PostNotificationDialog()
            notificationDialog.isCancelable = false
            notificationDialog.setMode(PostNotificationMode.REQUEST)
            notificationDialog.setOnRequestPermission { requestNotificationPermission() }
            notificationDialog.show(supportFragmentManager, "postNotificationDialog")
        }
    }

    /**
     * Asks for the runtime notification permissions, with a callback that persists the "requested"
     * flag.
     */
    private fun requestNotificationPermission() {
        permissionHelper.requestPermissions(
            this,
            { saveNotificationPermissionRequested() },
            *PermissionHelperV2.getNotificationRuntimePermission()
        )
    }

    /**
     * Marks the step as checked and only queues NotificationPermission when notifications are off
     * and the persisted flag is false. It does not call runNextAction itself; onResume does that
     * afterwards.
     */
    private fun checkNotificationPermission() {
        actionController.isNotificationPermissionChecked = true
        notificationPermissionRequested =
            prefs.getBoolean(PREF_REQUESTED_NOTIFICATION_PERMISSION, false)
        val notificationManager = NotificationManagerCompat.from(this)
        if (!notificationManager.areNotificationsEnabled() && !notificationPermissionRequested) {
            actionController.addAction(MainActivityActionController.MainPageActionType.NotificationPermission)
        }
    }

    private fun saveNotificationPermissionRequested() {
        prefs.edit {
            putBoolean(PREF_REQUESTED_NOTIFICATION_PERMISSION, true)
        }
    }

    /**
     * Non-cancelable dialog whose dismissal finishes the current queued action. Both buttons
     * record the request in prefs; only the positive button actually asks for the
     * read-media-images permission.
     */
    private fun showScreenshotDetectionDialog() {
        ScreenshotRequestDialog().apply {
            isCancelable = false
            setOnDismiss { actionController.onActionFinished() }
            setOnBtnClickListener(object : OnBtnClickListener {
                override fun onPositiveClick() {
                    permissionHelper.requestPermissions(
                        this@MainActivity,
                        { saveScreenshotPermissionRequested() },
                        *PermissionHelperV2.getReadMediaImagesPermission()
                    )
                }

                override fun onNegativeClick() {
                    saveScreenshotPermissionRequested()
                }
            })
        }.show(
            supportFragmentManager,
            "screenshotRequestDialog"
        )
    }

    private fun saveScreenshotPermissionRequested() {
        prefs.edit {
            putBoolean(PREF_REQUESTED_SCREENSHOT_DETECT_PERMISSION, true)
        }
    }

    /**
     * Installs an EmptyMenuHelper for the menu; onResume calls refresh on it through a safe call,
     * which is skipped until the menu has been created.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuHelper = EmptyMenuHelper(menu)
        return true
    }

    /**
     * Unregisters the QuasaTra platform actions registered for this activity and resets the
     * shared sidebar status singleton.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterWalletActions()
        ResettableSidebarStatus.getInstance().reset()
    }

    override fun onPause() {
        // Cancels an in-flight promotion check before pausing, so its callback does not feed the
        // action queue while the activity is in the background.
        promotionChecker.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // When QuasaTra needs a forced update, control goes to WelcomePageActivity in a new
        // cleared task, and the rest of onResume is skipped.
        if (QuasaTraAppProvider.needForceUpdate()) {
            val intent: Intent = Intent(this, WelcomePageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            return
        }
        QuasaTraInitializer.refresh(this)

        // The first resume keeps the flags already set during onCreate, such as widget and
        // referral. Every later resume clears the controller so all checks run again.
        if (!firstResume) {
            actionController.reset()
        }

        // Sets the shop-status flag on every emission, queuing AppDisable only when IsEnable is
        // false.
        addDisposable(
            repo.getShopStatus(
                NyConfigV2.getShopId(),
                "Android",
            )
                .subscribeWith(object : NySubscriber<ShopStatus>() {
                    override fun onNext(shopStatus: ShopStatus) {
                        actionController.isShopStatusChecked = true
                        if (!shopStatus.IsEnable) {
                            actionController.addAction(MainActivityActionController.MainPageActionType.AppDisable)
                        }
                        actionController.runNextAction()
                    }
                }),
        )

        subscribeFloatingAd()

        menuHelper?.refresh()

        // Force login is offered only on the first resume of a censor shop that requires it.
        // Promotion is marked as checked too, so the queue is not left waiting for a check that
        // will not start until the login dialog is dealt with.
        if (firstResume &&
            CensorHelper.getInstance().isCensorShop() &&
            CensorHelper.getInstance().needForceLogin() &&
            !loginPopupShown
        ) {
            loginPopupShown = true
            actionController.isForceLoginChecked = true
            actionController.isPromotionChecked = true
            actionController
                .addAction(MainActivityActionController.MainPageActionType.ForceLogin)
        } else if (!loginPopupShown) {
            actionController.isForceLoginChecked = true
            checkCookieAndLoad()
        } else {
            actionController.isPromotionChecked = true
        }
        // The notification step only queues an action, so the explicit runNextAction at the end
        // lets the controller act on it together with whatever else is ready.
        checkNotificationPermission()
        loadVipSettings()
        loadMainViewModel()
        actionController.runNextAction()

        firstResume = false
    }

    /**
     * Loads the theme ad. The floating ad goes straight to its view model, while the popup ad is
     * queued as the Ad action only when its display rules allow it and there is no QuasaTra
     * home page.
     */
    private fun subscribeFloatingAd() {
        addDisposable(
            repo
                .getThemeAd()
                .subscribeWith(object : NySubscriber<CmsThemeAdInfo>() {
                    override fun onNext(themeAdInfo: CmsThemeAdInfo) {
                        val wrapper = themeAdInfo.floatingAdWrapper
                        floatingAdViewModel.setFloatingAd(wrapper)
                        val popupAdWrapper = themeAdInfo.popupAdWrapper
                        // hasAd is set whether or not a popup will be shown, so the controller
                        // knows the ad step has answered.
                        actionController.hasAd = true
                        val shouldShowAd = when (popupAdWrapper.content) {
                            is GoogleAdManagerPopupAd -> {
                                // For an ad-manager popup, the shared time checker is given the
                                // wrapper's displayCount as its maximum, and canShow decides.
                                val checker = repo.googleAdTimeChecker.apply {
                                    setMaxShowCount(popupAdWrapper.displayCount)
                                }
                                checker.canShow()
                            }
                            is ImagePopupAd -> {
                                // This local prefs shadows the activity's field of the same name
                                // and only holds popup-ad state.
                                val prefs = PopupAdPrefs(this@MainActivity)
                                val isPopupShown = popupAd?.isVisible ?: false

                                if (isPopupShown) {
                                    false
                                } else {
                                    // Rules for an unexpired image ad: a different ad id resets
                                    // the remaining count to displayCount and shows it. The same
                                    // id last shown before today also resets and shows. The same
                                    // id already shown today shows only while the remaining count
                                    // is above zero. For example, with displayCount 3 and two
                                    // showings today, remaining is 1 and it shows; after the
                                    // third, remaining is 0 and it does not.
                                    if (!popupAdWrapper.isExpired) {
                                        if (prefs.getAdId() == popupAdWrapper.id) {
                                            if (TimeUtils.isBeforeToday(prefs.getLastShowTime())) {
                                                prefs.setRemainingCount(popupAdWrapper.displayCount)
                                                true
                                            } else {
                                                prefs.getRemainingCount() > 0
                                            }
                                        } else {
                                            prefs.setRemainingCount(popupAdWrapper.displayCount)
                                            true
                                        }
                                    } else {
                                        false
                                    }
                                }
                            }
                            else -> false
                        }
                        val dcInitInfo = QuasaTraAppProvider.getQuasaTraInitInfo()
                        val homePageMeta = dcInitInfo?.homePageMeta
                        // A QuasaTra home page suppresses the popup ad, even when the rules
                        // above allow it.
                        val isDCHomeAvailable =
                            dcInitInfo != null && homePageMeta?.existHomePage ?: false
                        if (shouldShowAd && !isDCHomeAvailable) {
                            actionController.popupAdWrapper = popupAdWrapper
                            actionController.addAction(MainActivityActionController.MainPageActionType.Ad)
                        }
                        actionController.runNextAction()
                    }

                    // Errors still mark the ad step as answered, so a failed ad request never
                    // blocks later dialogs.
                    override fun onError(throwable: Throwable) {
                        actionController.hasAd = true
                        actionController.runNextAction()
                    }
                }),
        )
    }

    /**
     * A promotion cookie starts the asynchronous PromotionChecker, whose callback continues the
     * queue. Without the cookie, the step is marked done at once.
     */
    private fun checkCookieAndLoad() {
        if (CookieHelper.hasPromotionCookie(this)) {
            promotionChecker.startCheck()
        } else {
            actionController.isPromotionChecked = true
            actionController.runNextAction()
        }
    }

    /**
     * Runs once per onCreate. It wires observers and one-time launch work, then starts the
     * requests for push profiles, announcements, the first-download setting and the fr code.
     */
    private fun setupInitProcess(savedInstanceState: Bundle?, isQuasaTraEnable: Boolean) {
        // The flag is stored before the receiver starts, so the install referrer is looked up only
        // once per installation, even if this run is interrupted.
        if (!prefs.isInstallReferrerChecked()) {
            prefs.setInstallReferrerChecked(true)
            runInstallReferrer()
        }

        // Observers are attached before any check can queue an action, so no controller event is
        // missed.
        observeViewModels()
        handleIntentWidgetAction()

        AnalyticsManager.getInstance().trackAppLaunch()

        // Only on a fresh start: a recreated activity with saved state skips deep-link handling,
        // the task-root check and the fragment setup.
        if (savedInstanceState == null) {
            val doNothingIntentUrlHandler = DoNothingIntentUrlHandler()
            val walletIntentUrlHandler = WalletIntentUrlHandler(launcher)
            NyBottomNavigationViewUtils.setupWalletLauncher(this, launcher)
            // handleIntent returns whether the intent carried no deep link. In that case the
            // employee referral step is marked done without a request.
            val noDeepLinkIntent = IntentTargetHelperV2(WeakReference(this))
                .handleIntent(intent, doNothingIntentUrlHandler, walletIntentUrlHandler)
            launcher.setLoadingListener { isLoading ->
                if (isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }

            resetPromotionFlag()

            // When this activity is not the task root it finishes and returns, skipping the rest
            // of setup, including the cart refresh and announcement requests.
            if (!this.isTaskRoot) {
                finish()
                return
            }

            if (!isQuasaTraEnable) {
                showShopMainFragment()
            }

            if (noDeepLinkIntent) {
                actionController.isEmployeeReferralChecked = true
                actionController.runNextAction()
            } else {
                loadEmployeeReferralCode()
            }
        }

        ShoppingCartCountHelper.refreshCount(null)

        val currentVersionName = getAppVersionName()
        val idManager = IdManager()

        // upload push profile list once app upgraded
        if (idManager.hasPushToken()) {
            val lastUpdatedVersion = prefs.getInt(LAST_UPGRADED_APP_VERSION, 0)
            try {
                val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                if (lastUpdatedVersion > 0 && lastUpdatedVersion >= versionCode) {
                    prefs.edit {
                        putInt(LAST_UPGRADED_APP_VERSION, versionCode)
                    }
                } else {
                    // get all push profiles
                    addDisposable(
                        TorlaNixApiClientV2.getNotifyProfile(idManager.getPushToken())
                            .flatMap {
                                // switch every profile on when no upgraded version was recorded yet
                                if (lastUpdatedVersion <= 0) {
                                    val pushProfileList =
                                        it.Data.APPPushProfileList
                                    for (profile: NotifyProfile in pushProfileList) {
                                        profile.switchValue = true
                                    }
                                }
                                TorlaNixApiClientV2.updateNotifyProfile(it)
                            }
                            .subscribeWith(object : NySubscriber<ApiReturnCode>() {
                                override fun onNext(returnCode: ApiReturnCode) {
                                    prefs.edit {
                                        putInt(LAST_UPGRADED_APP_VERSION, versionCode)
                                    }
                                }
                            }),
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package only logs the stack trace, so the push-profile upload is
                // skipped for this launch.
                e.printStackTrace()
            }
        }

        // The announcement step is marked checked on emission. Non-empty announcements go to
        // AnnouncementHelper starting at index 0, and its callback queues Announcement only when
        // it decides to show.
        addDisposable(
            repo.getAnnouncement(
                NyConfigV2.getShopId(),
                currentVersionName,
                LoginStatusHelper.isLogin(),
            )
                .subscribeWith(object : NySubscriber<AnnouncementWrapper>() {
                    override fun onNext(t: AnnouncementWrapper) {
                        actionController.isAnnouncementChecked = true
                        if (t.announcements.isNotEmpty()) {
                            announcementHelper = AnnouncementHelper(
                                this@MainActivity,
                                actionController,
                            ) { shouldShow ->
                                if (shouldShow) {
                                    actionController.addAction(MainActivityActionController.MainPageActionType.Announcement)
                                }
                            }
                            announcementHelper?.showAnnouncement(t.announcements, 0)
                        } else {
                            // An empty list clears the announcement preferences.
                            AnnouncementSharedPreferencesHelper(this@MainActivity)
                                .clear()
                        }

                        if (t.forceLogouts.isNotEmpty()) {
                            forceLogoutHelper = ForceLogoutHelper(
                                this@MainActivity,
                                ModuleProvider.getLoginApplication().getLoginManager(),
                                actionController,
                            ) { shouldShow ->
                                if (shouldShow) {
                                    actionController.addAction(MainActivityActionController.MainPageActionType.ForceLogout)
                                }
                            }
                            // Force-logout entries are handed to ForceLogoutHelper, whose callback
                            // queues ForceLogout; the dialog itself is shown later by the
                            // showForceLogoutEvent observer.
                            forceLogoutHelper?.setForceLogoutList(t.forceLogouts)
                        }

                        actionController.runNextAction()
                    }
                }),
        )

        // Disable promotion offer if is not enabled
        addDisposable(
            repo.getShopStaticSetting(
                NyConfigV2.getShopId(),
                "AppFirstDownload",
                "IsDisplay",
            )
                .subscribeWith(object : NySubscriber<ShopStaticSettingByGroupNameKeyResponse>() {
                    override fun onNext(shopStaticSettingByGroupNameKeyResponse: ShopStaticSettingByGroupNameKeyResponse?) {
                        val data = shopStaticSettingByGroupNameKeyResponse?.data
                        // Only the exact value "0" disables the first-download present; any other
                        // value, or a missing or null response, enables it.
                        if (data?.value == "0") {
                            PromotionSharePreferenceHelper(this@MainActivity).setFirstDownloadPresentEnabled(false)
                        } else {
                            PromotionSharePreferenceHelper(this@MainActivity).setFirstDownloadPresentEnabled(true)
                        }
                    }
                }),
        )

        val lineFrInfo = LineFrInfo(this)
        val frCode = lineFrInfo.getFrCode()
        // The code is cleared before the bind request is sent, so it is submitted once whatever
        // the outcome.
        if (frCode.isNotEmpty()) {
            lineFrInfo.clearFrCode()
            addDisposable(
                repo
                    .bindLineFr(NyConfigV2.getShopId(), frCode)
                    .subscribeWith(object : NySubscriber<ApiReturnCode>() {
                        override fun onNext(returnCode: ApiReturnCode) {
                        }
                    }),
            )
        }
    }

    private fun runInstallReferrer() {
        CpdlInstallReferrerReceiver(this).start()
    }

    /**
     * Starts from the shop domain and replaces it with the package versionName when that is
     * available. A null versionName or a missing package leaves the shop domain as the returned
     * value.
     */
    fun getAppVersionName(): String {
        var versionName = NyConfigV2.getShopDomain()
        try {
            val packageVersionName = packageManager.getPackageInfo(packageName, 0).versionName
            if (packageVersionName != null) {
                versionName = packageVersionName
            }
        } catch (_: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    /**
     * Loads the VIP display settings into NyConfigV2 and may queue the screenshot-detection step.
     * Both success and error mark the VIP step as checked and run the queue.
     */
    private fun loadVipSettings() {
        addDisposable(
            repo.getVipMemberDisplaySettings()
                .subscribeWith(object : NySubscriber<VIPMemberDisplaySettingsData?>() {
                    override fun onNext(vipMemberDisplaySettingsData: VIPMemberDisplaySettingsData?) {
                        // A null payload turns info security off and leaves the other NyConfigV2
                        // member settings as they were.
                        val isInfoSecurityEnable = if (vipMemberDisplaySettingsData != null) {
                            val isInfoSecurityEnable =
                                vipMemberDisplaySettingsData.IsInfoSecurityEnable
                            with(NyConfigV2) {
                                setMemberCardEnable(vipMemberDisplaySettingsData.isEnableMembershipCard)
                                setWalletEnable(vipMemberDisplaySettingsData.isEnableStoredValue)
                                setWalletSettingData(vipMemberDisplaySettingsData.walletSettingData)
                                setCookieDataInfoSysMemberStampPoint(vipMemberDisplaySettingsData.isEnableStampPoint)
                                // Stores the whole settings object serialized to JSON with Gson,
                                // alongside the individual flags above.
                                setMemberDataJsonString(Gson().toJson(vipMemberDisplaySettingsData))
                            }
                            isInfoSecurityEnable
                        } else {
                            false
                        }
                        NyConfigV2.setInfoSecurityEnable(isInfoSecurityEnable)

                        if (isInfoSecurityEnable) {
                            // The in-memory flag is synced from prefs before the test, so a
                            // request recorded in an earlier session is respected.
                            setScreenshotPermissionRequested(
                                prefs.getBoolean(
                                    PREF_REQUESTED_SCREENSHOT_DETECT_PERMISSION,
                                    false,
                                )
                            )
                            val granted =
                                permissionHelper.hasPermissions(*PermissionHelperV2.getReadMediaImagesPermission())
                            // ScreenshotDetect is queued only when info security is on, the user
                            // was never asked, and read-media-images is not granted yet.
                            if (!isScreenshotPermissionRequested() && !granted) {
                                actionController
                                    .addAction(MainActivityActionController.MainPageActionType.ScreenshotDetect)
                            }
                        }

                        actionController.isVipSettingChecked = true
                        actionController.runNextAction()
                    }

                    override fun onError(throwable: Throwable) {
                        actionController.isVipSettingChecked = true
                        actionController.runNextAction()
                    }
                }),
        )
    }

    /**
     * Binds a stored employee referral code to the logged-in member. Without login or a stored
     * code, the step is marked done immediately.
     */
    private fun loadEmployeeReferralCode() {
        val referralCodeInfo = EmployeeReferralCodeInfo(this)
        if (LoginStatusHelper.isLogin() && referralCodeInfo.hasReferralCode()) {
            // 如果有員工推薦碼，需要將碼綁到會員身上
            addDisposable(
                repo.insertReferee(
                    referralCodeInfo,
                    NySetting(this).getMemberGuid(),
                    NyConfigV2.getShopId(),
                )
                    .subscribeWith(object : NySubscriber<RefereeInsertWrapper>() {
                        override fun onNext(refereeInsertWrapper: RefereeInsertWrapper?) {
                            if (refereeInsertWrapper == null) return
                            // Name and code are saved to NySetting only when both are non-empty.
                            // The EmployeeReferralCode action is queued either way, and the stored
                            // code is cleared only after the queue is advanced.
                            if (refereeInsertWrapper.refereeName.isNotEmpty() && refereeInsertWrapper.refereeCode
                                    .isNotEmpty()
                            ) {
                                NySetting(this@MainActivity).run {
                                    setRefereeName(refereeInsertWrapper.refereeName)
                                    setRefereeCode(refereeInsertWrapper.refereeCode)
                                }
                            }
                            actionController.isEmployeeReferralChecked = true
                            actionController.refereeInsertWrapper = refereeInsertWrapper
                            actionController.addAction(MainActivityActionController.MainPageActionType.EmployeeReferralCode)
                            actionController.runNextAction()
                            referralCodeInfo.clear()
                        }

                        // On error the referral code is not cleared, so a later call with a login
                        // can try to bind it again.
                        override fun onError(throwable: Throwable) {
                            actionController.isEmployeeReferralChecked = true
                            actionController.runNextAction()
                        }
                    }),
            )
        } else {
            actionController.isEmployeeReferralChecked = true
            actionController.runNextAction()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Connects every controller event to its UI. Each handler must end the current action, through
     * onActionFinished, runNextAction or a dismiss callback, so the next queued action can run.
     */
    private fun observeViewModels() {
        // A stored-value event from the member card opens the wallet; a null uuid is ignored by
        // startStoredValueWallet.
        memberCardViewModel.openStoredValueEvent.observe(this) { uuid ->
            startStoredValueWallet(uuid)
        }

        actionController.showAppDisablePopupEvent.observe(this) {
            appStatusChecker.showAppDisableDialog()
        }

        // The event is destructured as code then message and passed in reverse order to match
        // showAnnouncementDialog's message-then-type signature.
        actionController.showAnnouncementEvent.observe(this) { (code, message) ->
            showAnnouncementDialog(message, code)
        }

        actionController.showForceLogoutEvent.observe(this) { (message) ->
            forceLogoutHelper?.showForceLogoutDialog(message)
        }

        actionController.showForceLoginEvent.observe(this) {
            showLoginDialog()
        }

        actionController.promotionCheckResultEvent.observe(this) {
            it?.let {
                ShopHomePresentDialog(this).show(it)
            }
        }

        // Builds the popup from the queued wrapper, and its dismissal finishes the action. An
        // ad-manager ad counts a showing before it loads, and is shown only on LOADED. FAIL
        // destroys the view and finishes the action. Both end states remove the observers, so each
        // load is handled once.
        actionController.showAdEvent.observe(this) { (wrapper) ->
            popupAd = PopupAd.newInstance(wrapper)
            popupAd?.setOnDismiss {
                actionController.onActionFinished()
            }

            when (wrapper.content) {
                is GoogleAdManagerPopupAd -> {
                    repo.googleAdTimeChecker.increaseShowCount()
                    val googleAdView = NyGoogleAdView(this)
                    googleAdView.setup(wrapper.content.adUnitId)
                    googleAdView.getAdLoadingStatus().observe(this) {
                        when (it) {
                            GoogleAdLoadingStatus.LOADED -> {
                                popupAd?.setGoogleAdView(googleAdView)
                                popupAd?.show(supportFragmentManager, "")
                                googleAdView.getAdLoadingStatus().removeObservers(this)
                            }
                            GoogleAdLoadingStatus.FAIL -> {
                                googleAdView.destroy()
                                actionController.onActionFinished()
                                googleAdView.getAdLoadingStatus().removeObservers(this)
                            }
                            else -> {}
                        }
                    }
                }
                is ImagePopupAd -> {
                    // Records this image ad as shown now and lowers its remaining count, for
                    // example from 3 to 2; subscribeFloatingAd reads these values on the next
                    // resume.
                    with(PopupAdPrefs(this)) {
                        setAdId(wrapper.id)
                        setLastShowTime(System.currentTimeMillis())
                        setRemainingCount(getRemainingCount() - 1)
                    }
                    popupAd?.show(supportFragmentManager, "")
                }
                else -> {
                    // Unknown popup content shows nothing and finishes the action right away, so
                    // the queue keeps moving.
                    actionController.onActionFinished()
                }
            }
        }

        actionController.notificationPermissionEvent.observe(this) {
            // The flag is set and persisted before the dialog appears, so a repeated event in the
            // same session shows nothing.
            if (!notificationPermissionRequested) {
                notificationPermissionRequested = true
                saveNotificationPermissionRequested()
                showNotificationPermissionDialog()
            }
        }

        actionController.screenshotDetectionPermissionDialogEvent.observe(this) {
            if (!screenshotPermissionRequested) {
                screenshotPermissionRequested = true
                saveScreenshotPermissionRequested()
                showScreenshotDetectionDialog()
            } else {
                actionController.onActionFinished()
            }
        }

        // Success shows a toast whose text depends on whether the member is new, and finishes at
        // once. Failure shows a dialog with the bound referee's name and code and finishes when
        // its button is clicked.
        actionController.showEmployeeReferralCodeBindingPopupEvent.observe(this) { (wrapper) ->
            if (wrapper.isSuccess) {
                if (wrapper.registerType == RefereeRegisterType.New) {
                    Toast.makeText(
                        this,
                        this.getString(R.string.employee_referral_code_binding_success_new_member),
                        Toast.LENGTH_LONG,
                    ).show()
                } else {
                    Toast.makeText(
                        this,
                        this@MainActivity.getString(R.string.referee_binding_succeed_title),
                        Toast.LENGTH_LONG,
                    )
                        .show()
                }
                actionController.onActionFinished()
            } else {
                DialogUtils.showMessageDialog(
                    this,
                    this.getString(
                        R.string.employee_referral_code_member_already_bounded,
                        wrapper.refereeName,
                        wrapper.refereeCode,
                    ),
                    { _ -> actionController.onActionFinished() },
                    null,
                )
            }
        }

        // Opens the barcode, without the invoice carrier, or the invoice carrier screen, depending
        // on the WidgetAction taken from the launch intent.
        actionController.widgetActionDialogEvent.observe(this) { (action) ->
            when (action) {
                WidgetAction.ShowMemberBarcode -> {
                    GenerateBarCodeHelper().apply {
                        setShowInvoiceCarrier(false)
                        showBarcode(this@MainActivity)
                    }
                }

                WidgetAction.SetInvoiceCarrier -> {
                    GenerateBarCodeHelper().showInvoiceCarrier(this, null)
                }
            }
        }

        // Marks the first-download present as dispatched. It is recorded as received only when the
        // return code is API0001, and the install-referrer data is cleared in every case. Each
        // branch below continues the queue with runNextAction once its dialog closes.
        actionController.showFirstDownloadPresentEvent.observe(this) { action ->
            val response = action.response
            PromotionSharePreferenceHelper(this).setFirstDownloadPresentDispatched(true)
            val sharePrefHelper = PromotionSharePreferenceHelper(this)
            // Check if present has been updated successfully
            if (response.returnCode == ReturnCodeType.API0001.toString()) {
                sharePrefHelper.markFirstDownloadPresentReceived()
                sharePrefHelper.clearFirstDownloadPresentRetryCount()
            }
            sharePrefHelper.clearInstallReferrerCode()
            sharePrefHelper.clearInstallReferrerShopId()
            sharePrefHelper.clearInstallReferrerSource()
            if (action.needLogin) {
                ModuleProvider.getLoginApplication().showLoginForPresentDialog(this@MainActivity) {
                    actionController.runNextAction()
                }
            } else {
                // Without a login requirement, the present validation code picks the dialog:
                // API0001 shows the member present dialog with its type flags, API0004 shows the
                // message, and anything else, including a null present, continues immediately.
                val present = response.data?.present
                when (present?.returnCode) {
                    ReturnCode.API0001 -> {
                        present.let { validation ->
                            ModuleProvider.getLoginApplication().showMemberPresentDialog(
                                this@MainActivity,
                                validation.data?.displayName ?: "",
                                MemberPresentDialogPresentType.from(
                                    validation.data?.hasECoupon ?: false,
                                    validation.data?.hasPoint ?: false,
                                    validation.data?.hasOuterPresent ?: false,
                                ),
                                true,
                            ) {
                                actionController.runNextAction()
                            }
                        }
                    }
                    ReturnCode.API0004 -> {
                        present.let { validation ->
                            ModuleProvider.getLoginApplication().showPresentMessageDialog(
                                this,
                                validation.message ?: "",
                            ) {
                                actionController.runNextAction()
                            }
                        }
                    }
                    else -> {
                        actionController.runNextAction()
                    }
                }
            }
        }
    }

    /**
     * Registers the wallet and member-card actions with the QuasaTra platform event center and
     * keeps both so onDestroy can unregister them. It is called only from openDCNativeHome.
     */
    private fun setupWalletActions(context: Context) {
        val showWalletAction = ShowWalletAction {
            launcher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard))
        }
        walletAction = showWalletAction
        QuasaTraAppProvider.getQuasaTraApp().platformEventCenter.registerAction(showWalletAction)
        val showMemberCardPopupAction = ShowMemberCardPopupAction {
            showBarcodeOrLogin(context)
        }
        memberCardAction = showMemberCardPopupAction
        QuasaTraAppProvider.getQuasaTraApp().platformEventCenter.registerAction(showMemberCardPopupAction)
    }

    /**
     * Opens the stored-value wallet page for the given card uuid, using the configured full-screen
     * setting.
     */
    private fun startStoredValueWallet(uuid: String?) {
        if (uuid != null) {
            launcher.start(
                WalletPageType.StoredValue(uuid, StoredValueIdType.MembershipCard),
                true,
                NyConfigV2.isWalletFullScreen(),
            )
        }
    }

    private fun unregisterWalletActions() {
        walletAction?.run {
            QuasaTraAppProvider.getQuasaTraApp()
                .platformEventCenter
                .unregisterAction(this)
        }
        memberCardAction?.run {
            QuasaTraAppProvider.getQuasaTraApp()
                .platformEventCenter
                .unregisterAction(this)
        }
    }

    /**
     * The context is cast to FragmentActivity, which holds for the activity passed by
     * setupWalletActions. Without login, the barcode request is deferred until after the login
     * page.
     */
    private fun showBarcodeOrLogin(context: Context) {
        if (LoginStatusHelper.isLogin()) {
            GenerateBarCodeHelper().apply {
                showBarcode(context as FragmentActivity)
            }
        } else {
            deferredEventService.addEvent(Event.ShowBarcodePopupAfterLogin)
            NyRouteDestinations.toLoginPage().navigate(context)
        }
    }

    /**
     * The positive button opens the login page and the negative button cancels the dialog. The
     * third callback clears loginPopupShown and the promotion flag, then reruns the cookie check,
     * so the promotion step happens after the login prompt is closed.
     */
    private fun showLoginDialog() {
        DialogUtils.showForceLoginDialog(
            this,
            { _, _ -> NyRouteDestinations.toLoginPage().navigate(this) },
            { dialogInterface, _ -> dialogInterface.cancel() },
            {
                loginPopupShown = false
                actionController.isPromotionChecked = false
                checkCookieAndLoad()
            },
        )
    }

    /**
     * Shows one announcement according to its type code. Both update types first fetch the app
     * info to find which package to update; close-app and plain announcements show straight away.
     * A code that matches none of the TYPE constants shows nothing.
     */
    private fun showAnnouncementDialog(
        message: String,
        type: Int,
    ) {
        val builder = AlertDialog.Builder(this)
            .setMessage(message)

        val downloadController = DownloadController(this)
        when (type) {
            TYPE_FORCE_UPDATE -> {
                addDisposable(
                    repo.getAppInfo(NyConfigV2.getShopId())
                        .subscribeWith(object : NySubscriber<AppInfo>() {
                            override fun onNext(appInfo: AppInfo) {
                                showForceUpdateFor(
                                    appInfo.packageName,
                                    appInfo.isNonGooglePlay,
                                    builder,
                                    downloadController,
                                )
                            }

                            override fun onError(throwable: Throwable) {
                                // When the app info cannot be fetched, the force update falls back
                                // to the configured root name and store flag.
                                super.onError(throwable)
                                showForceUpdateFor(
                                    NyConfigV2.getRootName(),
                                    NyConfigV2.isNonGooglePlay(),
                                    builder,
                                    downloadController,
                                )
                            }
                        }),
                )
            }

            TYPE_OPTIONAL_UPDATE -> {
                addDisposable(
                    repo.getAppInfo(NyConfigV2.getShopId()).subscribeWith(
                        object : NySubscriber<AppInfo>() {
                            override fun onNext(appInfo: AppInfo) {
                                showOptionalUpdateFor(
                                    appInfo.packageName,
                                    appInfo.isNonGooglePlay,
                                    builder,
                                    downloadController,
                                )
                            }

                            override fun onError(throwable: Throwable) {
                                super.onError(throwable)
                                showOptionalUpdateFor(
                                    NyConfigV2.getRootName(),
                                    NyConfigV2.isNonGooglePlay(),
                                    builder,
                                    downloadController,
                                )
                            }
                        },
                    ),
                )
            }

            TYPE_CLOSE_APP -> {
                // TYPE_CLOSE_APP
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    finish()
                }
                    .setOnCancelListener { finish() }
                    .setTitle(R.string.announcement_closeapp)
                    .show()
            }

            TYPE_ANNOUNCEMENT -> {
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    // Do nothing
                }
                    .setOnDismissListener { actionController.onActionFinished() }
                    .setTitle(R.string.announcement_announce)
                    .show()
            }
        }
    }

    /**
     * A force update has no negative button, and cancelling it finishes the activity. Outside the
     * store, the update is downloaded through DownloadController; otherwise the store details page
     * for the package opens and the activity finishes.
     */
    private fun showForceUpdateFor(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        builder.setPositiveButton(R.string.announcement_go_update) { _, _ ->
            if (isNonGooglePlay) {
                downloadController.startDownload()
            } else {
                val updateIntent = Intent(Intent.ACTION_VIEW)
                updateIntent.data =
                    "market://details?id=$packageName".toUri()
                startActivity(updateIntent)
                finish()
            }
        }
            .setTitle(R.string.announcement_fore_update_title)
            .setOnCancelListener {
                finish()
            }.show()
    }

    /**
     * An optional update can be dismissed with the negative button, which finishes the queued
     * action. For this app's own package, with in-app update enabled, the in-app flow is used
     * instead of opening the store page.
     */
    private fun showOptionalUpdateFor(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        builder.setPositiveButton(R.string.announcement_go_update) { _, _ ->
            if (isNonGooglePlay) {
                downloadController.startDownload()
            } else {
                if (packageName == NyConfigV2.getRootName() &&
                    NyConfigV2.getSwDomainDcConfig().isInAppUpdateEnabled()
                ) {
                    checkAppUpdate()
                } else {
                    val updateIntent = Intent(Intent.ACTION_VIEW)
                    updateIntent.data =
                        "market://details?id=$packageName".toUri()
                    startActivity(updateIntent)
                }
            }
        }
            .setNegativeButton(R.string.ecoupon_dialog_promotion_i_know) { _, _ ->
                actionController.onActionFinished()
            }
            .setTitle(R.string.announcement_update_title)
            .show()
    }

    /**
     * Starts a flexible in-app update when an update is available, or when a developer-triggered
     * update is already in progress so it can be resumed. Immediate updates are never requested
     * here.
     */
    private fun checkAppUpdate() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
                appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            this,
                            108,
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            }
        }.addOnFailureListener {
        }
    }

    /**
     * Called by hosted pages when their main-page action is done; it advances the shared queue.
     */
    override fun onMainPageActionFinished() {
        actionController.onActionFinished()
    }

    fun isScreenshotPermissionRequested(): Boolean {
        return screenshotPermissionRequested
    }

    /**
     * Lets loadVipSettings load the persisted value into the in-memory flag.
     */
    fun setScreenshotPermissionRequested(isRequested: Boolean) {
        screenshotPermissionRequested = isRequested
    }

    private fun isFromWelcomePage(): Boolean {
        // True only when the launching intent carries the extra set to true; a missing extra
        // counts as false.
        return intent.getBooleanExtra(EXTRA_FROM_WELCOME_PAGE, false)
    }

    private fun loadMainViewModel() {
        mainActivityViewModel.loadData()
    }

    /**
     * With no extras the widget step is marked done right away. Otherwise a non-empty action
     * string is mapped with WidgetAction.valueOf, which requires an exact constant name, and
     * BarcodeDialog is queued before the step is marked done.
     */
    private fun handleIntentWidgetAction() {
        if (intent.extras == null) {
            actionController.isWidgetActionChecked = true
            actionController.runNextAction()
            return
        }

        val action: String? = intent.extras?.getString(WIDGET_ACTION, "")
        if (!action.isNullOrEmpty()) {
            actionController.widgetAction = WidgetAction.valueOf(action)
            actionController.addAction(MainActivityActionController.MainPageActionType.BarcodeDialog)
        }
        actionController.isWidgetActionChecked = true
        actionController.runNextAction()
    }

    /**
     * The promotion-shown flag is cleared on fresh starts that do not come from the welcome page;
     * a start from the welcome page keeps it.
     */
    private fun resetPromotionFlag() {
        val sharePrefHelper = PromotionSharePreferenceHelper(this)

        // Reset promotion state
        if (!isFromWelcomePage() && sharePrefHelper.isPromotionShown()) {
            sharePrefHelper.setPromotionShown(false)
        }
    }

    /**
     * The TYPE_ codes are matched against the code in each announcement event by
     * showAnnouncementDialog. The PREF_ keys and LAST_UPGRADED_APP_VERSION are keys in
     * TorlaNixSharedPrefs.
     */
    companion object {
        private const val PREF_REQUESTED_NOTIFICATION_PERMISSION = "com.torlanix.reuqest.post.notification.permission"
        private const val PREF_REQUESTED_SCREENSHOT_DETECT_PERMISSION = "com.torlanix.reuqest.screenshot.detect.permission"
        private const val LAST_UPGRADED_APP_VERSION = "lastUpgradedAppVersion"
        private const val EXTRA_FROM_WELCOME_PAGE = "com.torlanix.welcomepageactivity.from.welcomepage"
        private const val WIDGET_ACTION = "com.torlanix.welcomepageactivity.widget.action"
        private const val TYPE_FORCE_UPDATE = 101
        private const val TYPE_OPTIONAL_UPDATE = 103
        private const val TYPE_CLOSE_APP = 105
        private const val TYPE_ANNOUNCEMENT = 201
    }

    /**
     * Commits with state loss allowed and then runs pending transactions right away, so the
     * fragment is in content_frame before the first back press or resume looks for it.
     */
    private fun showShopMainFragment() {
        val fragment = ShopMainFragmentV2()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Clears the global scaffold body before building a page view model keyed by this activity's
     * hash code. Page scrolls are fed to scrollDetector so the floating toolbox can react, and
     * scroll-to-top resets the page to offset 0.
     */
    private fun openDCNativeHome(
        dcApp: QuasaTraApp,
        homePagePath: String
    ) {
        dcApp.appGlobal.cleanScaffoldBody()
        setupWalletActions(this)
        val dcAppViewModel = dcViewModels(
            dcApp,
            homePagePath,
            hashCode().toString()
        ).apply {
            setPageScrollManager {
                scrollDetector?.onScroll(it.value)
            }
        }

        val fab = FloatingToolbox(this)
        // When QuasaTra debug is enabled, a hidden long-press on the toolbox opens the debug
        // dialog.
        if (QuasaTraDebugPrefs(fab.context).isDebugEnabled()) {
            fab.setHiddenLongClickListener {
                QuasaTraDebugDialog(fab.context).show()
            }
        }
        fab.setOnScrollToTopListener(object : OnScrollToTopListener {
            override fun onScrollToTop() {
                dcAppViewModel.scrollTo(0, null)
            }
        })
        scrollDetector = ScrollDetector(fab)
        setComposeView {
            QuasaTraMainPage(
                launcher,
                dcAppViewModel,
                fab,
                deferredEventService,
                { onBackPressedDispatcher.onBackPressed() },
            )

            // LaunchedEffect(Unit) reattaches the wallet loading listener once the Compose content
            // enters composition, so wallet loading shows and hides this activity's loading
            // indicator.
            LaunchedEffect(Unit) {
                launcher.setLoadingListener { isLoading ->
                    if (isLoading) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                }
            }
        }
    }

    private fun openDCWebHome(dcApp: QuasaTraApp, homePagePath: String) {
        // The home path is appended directly after the current domain with no separator added.
        val url = "https://${dcApp.appGlobal.currentDomain}$homePagePath"
        val cookieProcessor = WebViewCookieProcessor(this)

        val fab = FloatingToolbox(this).apply {
            setOnScrollToTopListener(object : OnScrollToTopListener {
                override fun onScrollToTop() {
                    webController.goTop()
                }
            })
        }
        scrollDetector = ScrollDetector(fab)
        setComposeView {
            LegacyDcWebView(
                deferredEventService,
                webController,
                true,
                launcher,
                cookieProcessor,
                fab,
                {
                    // This callback runs when the web view is ready. Only then does back go to
                    // webController.goBack through the handler's callback, and the web controller
                    // gets its QuasaTra hooks for cookies, wallet launching and deferred
                    // events.
                    webViewBackHandler.setBackAction(webController::goBack)
                    onBackPressedDispatcher.addCallback(webViewBackHandler.getOnBackPressedCallback())
                    DCWebViewUtils.addCallbackToWebController(
                        this@MainActivity,
                        webController,
                        cookieProcessor,
                        url,
                        launcher,
                        deferredEventService,
                    )
                },
                { onBackPressedDispatcher.onBackPressed() },
            )

            LaunchedEffect(Unit) {
                launcher.setLoadingListener { isLoading ->
                    if (isLoading) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                }
            }
        }
    }
}
