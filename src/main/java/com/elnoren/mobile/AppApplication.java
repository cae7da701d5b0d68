package com.elnoren.mobile;

import android.view.WindowManager;

import com.elnoren.core.BaseApplication;
import com.elnoren.email.manager.LoginRouter;
import com.elnoren.email.manager.RecipientStore;
import com.elnoren.email.manager.StudyUidManager;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.mobile.app.ActivityStack;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.bridge.AlbumBridge;
import com.elnoren.mobile.bridge.AppNavigator;
import com.elnoren.mobile.bridge.AttachmentAdapter;
import com.elnoren.mobile.bridge.AttachmentBridge;
import com.elnoren.mobile.bridge.ChatBridge;
import com.elnoren.mobile.bridge.DownloadBridge;
import com.elnoren.mobile.bridge.EditorDataAdapter;
import com.elnoren.mobile.bridge.FlowerBridge;
import com.elnoren.mobile.bridge.ForwardBridge;
import com.elnoren.mobile.bridge.GroupBridge;
import com.elnoren.mobile.bridge.LayoutParamsProviderImpl;
import com.elnoren.mobile.bridge.LiveServiceAdapter;
import com.elnoren.mobile.bridge.LoginInfoAdapter;
import com.elnoren.mobile.bridge.NoteBridge;
import com.elnoren.mobile.bridge.ResourceAdapter;
import com.elnoren.mobile.bridge.WebAppNavigator;
import com.elnoren.mobile.bridge.mail.MailRecipientProvider;
import com.elnoren.mobile.dao.DbConfig;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.push.XgNotificationHelper;
import com.elnoren.mobile.reminder.action.ReminderActionHandler;
import com.elnoren.mobile.study.sharing.AttachmentShareHandler;
import com.elnoren.reader.CReader;
import com.elnoren.reminder.listener.ReminderDispatcher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DefaultAccountNavigator;
import com.elnoren.study.share.api.ShareManager;

import roboguice.RoboGuice;

/**
 * The application: the shared start-up of BaseApplication plus what the app's screens ask of it.
 */
public class AppApplication extends BaseApplication {

    /**
     * Set until the prompt for topics with many pictures has been shown once (TopicManager clears it).
     */
    public static boolean enabled = true;

    /**
     * One set of window parameters for the floating call view, changed in place by its users.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        // The Robo* activities inject without a generated annotation database.
        RoboGuice.setUseAnnotationDatabases(false);
        super.onCreate();
        // Until init runs, AccountManager.getInstance() is null. The navigator opens the login
        // screen when the session is lost or refused.
        AccountManager.init(this, new DefaultAccountNavigator(this));
        // Built now, so that it tracks every activity from the first one on (AppManager holds the
        // application since super.onCreate).
        ActivityStack.getInstance();
        DbConfig.initDatabases(this);
        // The hooks through which library code reaches the app's screens and managers.
        CallbackRegistry.setActivityOpener(new WebAppNavigator());
        CallbackRegistry.setEditorDataProvider(new EditorDataAdapter());
        CallbackRegistry.setBundleLauncher(new NoteBridge());
        CallbackRegistry.setLayoutParamsProvider(new LayoutParamsProviderImpl());
        CallbackRegistry.setFileDownloader(new DownloadBridge());
        CallbackRegistry.setLiveController(new LiveServiceAdapter());
        CallbackRegistry.setAttachmentHolder(new AttachmentAdapter());
        CallbackRegistry.setActivityLauncher(new AlbumBridge());
        CallbackRegistry.setCloudDiskHelper(new AttachmentBridge());
        CallbackRegistry.setContactPicker(new ChatBridge());
        CallbackRegistry.setAttachmentFactory(new ForwardBridge());
        CallbackRegistry.setStringActivityLauncher(new LoginInfoAdapter());
        CallbackRegistry.setResourceProvider(new ResourceAdapter());
        CallbackRegistry.setFragmentLauncher(new AppNavigator());
        CallbackRegistry.setActivityStarter(new GroupBridge());
        CallbackRegistry.setFlowerDialogs(new FlowerBridge());
        // The course module's screens (course cards, chapters, class pages) route through it.
        PageRouter.getInstance().setDelegate(new com.elnoren.mobile.navigation2.AppNavigator());
        ShareManager.getInstance().setHandler(new AttachmentShareHandler());
        // The reader asks the app for its user, notes, shares and PDZX unpacking.
        CReader.get().init(new ReaderCallbackImpl(this));
        // Reminders that come due open the note, topic, notice or live they were set on.
        ReminderDispatcher.getInstance().setListener(new ReminderActionHandler());
        // The mail module's contacts, per-user account info and mail login come from the app.
        MailRecipientProvider mailProvider = new MailRecipientProvider(this);
        RecipientStore.getInstance().setProvider(mailProvider);
        StudyUidManager.getInstance().setProvider(mailProvider);
        LoginRouter.getInstance().setProvider(mailProvider);
        // The router and the modules it starts (AppRouterInit: "call it in the App's onCreate"). It finds the
        // route tables its annotation processor wrote in the APK's dex files, which a run on the JVM lacks, so the
        // reader module's provider ("/modulereader/init") is started here when the router did not reach it.
        com.elnoren.router.AppRouterInit.init(this);
        if (com.elnoren.reader.ReaderApp.getAppContext() == null) {
            new com.elnoren.reader.ReaderApp().init(this);
        }
        AppInitializer.getInstance().init(this);
        // Push: the token the push service hands back goes to the server for the current account.
        XgNotificationHelper.getInstance().init(this);
    }

    /**
     * Remembers a started service so that exitApp stops it.
     */
    public void addService(String serviceClassName) {
        addServiceClassName(serviceClassName);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
