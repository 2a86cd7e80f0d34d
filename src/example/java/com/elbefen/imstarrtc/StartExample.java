/*
 * Runs the module end to end under Robolectric against local stub servers, doing the part a host
 * app would. It starts the crash-log and error-log servers and seeds a stub back end with two
 * groups of three unseen messages each. It then saves an identity and the back-end address, calls
 * MLOC.init, installs the crash handler, registers an Unlock receiver and starts KeepLiveService.
 * It pumps the main looper until the service has synced, prints the identity, the IM state and the
 * message count of each conversation, and finally builds the gesture-password guide screen and
 * prints its texts.
 */
package com.elbefen.imstarrtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.elbefen.imstarrtc.bean.HistoryBean;
import com.elbefen.imstarrtc.database.CoreDB;
import com.elbefen.imstarrtc.helper.CrashHandler;
import com.elbefen.imstarrtc.pattern.GuideGesturePasswordActivity;
import com.elbefen.imstarrtc.service.KeepLiveService;
import com.elbefen.imstarrtc.utils.callback2.JZCallBack;
import com.elbefen.imstarrtc.utils.callback2.JZCallBackDataVo;
import com.elbefen.imstarrtc.utils.callback2.JZOneStatusCallBack;
import com.starrtc.starrtcsdk.api.XHClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.BackendServer;
import stubserver.CrashLogSocketServer;
import stubserver.ErrorLogHttpsServer;
import stubserver.StubServers;

/**
 * The start: does the uni-app host's part under Robolectric (the host is not here) and prints
 * what the module did. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // the crash-log servers the code names (crashlog.example:233, errors.example:443 on this machine)
        CrashLogSocketServer crashLog = new CrashLogSocketServer(233).start();
        ErrorLogHttpsServer errorLog = new ErrorLogHttpsServer(443, new File("stubs/errors-example.p12")).start();
        // the stub back end, with two groups whose messages this user has not seen yet
        BackendServer backend = StubServers.backend();
        for (String group : new String[]{"demo_group_1", "demo_group_2"}) {
            // Each group lists two members, the sender 100002 and 100001, which is the identity
            // saved below.
            backend.addGroup(group, "", new JSONArray("[{\"user_id\":\"100002\"},{\"user_id\":\"100001\"}]"));
            for (int k = 1; k <= 3; k++) {
                // Three text messages per group, six in all, each from 100002; content and
                // group_info are nested JSON strings, not objects.
                backend.addMessage(new JSONObject().put("session_id", group).put("conversation_id", group)
                        .put("type", "text").put("content", new JSONObject().put("text", "hello " + k).toString())
                        .put("msg_uid", "100002").put("user_name", "王芳").put("name", group)
                        .put("group_info", new JSONObject().put("group_id", group).toString()));
            }
        }

        // the host's part: identity and server setting, MLOC.init, a JZCallBack receiver, the service
        Application app = RuntimeEnvironment.getApplication();
        // These settings must be written before MLOC.init, because init reads userId, user_name,
        // userAvatar, userToken and ipAdd from the same "imstarrtc" store.
        MLOC.saveSharedData(app, "userId", "100001");
        MLOC.saveSharedData(app, "user_name", "张伟");
        MLOC.saveSharedData(app, "userAvatar", "");
        MLOC.saveSharedData(app, "userToken", "demo-token");
        // Points the module at the stub back end instead of a real server.
        MLOC.saveSharedData(app, "ipAdd", backend.getBaseUrl());
        MLOC.init(app);
        CrashHandler.getInstance().init(app, app.getFilesDir() + "/crash", "error.log", MLOC.userName);
        // The receiver only prints what arrives under "Unlock" on the "imstarrtc" channel.
        JZCallBack.single("imstarrtc").register("Unlock", new JZOneStatusCallBack<JZCallBackDataVo>() {
            @Override
            public void result(JZCallBackDataVo bean) {
                System.out.println("host got Unlock: " + bean.getData());
            }
        });
        // create() then startCommand with flags 0 and startId 1, as the system would start the
        // service.
        Robolectric.buildService(KeepLiveService.class).create().startCommand(0, 1);
        // Waits at most 500 rounds of 20 ms, about 10 seconds. It stops once a conversation is
        // stored and KeepLiveService.isSyncDate is false, that is, when the sync has ended.
        for (int i = 0; i < 500 && (CoreDB.getHistoryList().isEmpty() || KeepLiveService.isSyncDate); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs main-looper work posted after the loop condition last held.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("identity: " + MLOC.userId + " " + MLOC.userName + " at " + MLOC.ipAdd);
        System.out.println("IM online: " + XHClient.getInstance().getIsOnline());
        System.out.println("conversations synced: " + CoreDB.getHistoryList().size());
        for (HistoryBean history : CoreDB.getHistoryList()) {
            System.out.println("  " + history.getSessionID() + ": " + CoreDB.getMsgList(history.getSessionID()).size() + " messages");
        }

        // setup() takes the activity through create, start and resume, so its views are laid out
        // before they are read.
        GuideGesturePasswordActivity screen = Robolectric.buildActivity(GuideGesturePasswordActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName() + " — "
                + ((TextView) screen.findViewById(R.id.gesturepwd_guide_text)).getText() + " ["
                + ((TextView) screen.findViewById(R.id.gesturepwd_guide_btn)).getText() + "]");
        errorLog.close();
        crashLog.close();
    }
}
