// Part of the start command: launches the named activity of the manifest with its intent extras, prints the texts
// that the screen shows and saves a PNG of it under target/screens/.
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.bradalia.luna.Luna;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.system.LunaConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    static final String API_ROOT = "start.apiRoot";
    static final String ARGS = "start.args";
    static final String ACCESS_TOKEN = "start.accessToken";
    static final String USER = "start.user";

    @Test
    public void show() throws Exception {
        String[] args = System.getProperty(ARGS).split("\n");
        Luna app = Luna.getApp();
        Prefs.setApiRoot(System.getProperty(API_ROOT));
        if (System.getProperty(USER) != null) {
            LunaConfig.getConfig().setAccessToken(System.getProperty(ACCESS_TOKEN));
            User.setCurrentUser(new Gson().fromJson(System.getProperty(USER), User.class));
        }

        Class<? extends Activity> activityClass = activityClass(app, args[0]);
        Intent intent = new Intent(app, activityClass);
        for (int i = 1; i < args.length; i++) {
            String[] extra = args[i].split("=", 2);
            intent.putExtra(extra[0], extra[1]);
        }
        // frames come as the clock is moved on below: drawing each frame at once would never end on a spinner
        ShadowChoreographer.setPaused(true);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).create();
        // as on a phone, an activity that finishes while it is created is not started
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        Activity activity = controller.get();
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            System.out.println("[screen] " + activity.getClass().getSimpleName() + " finished and started " + next.getComponent().getShortClassName());
            return;
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("[screen] " + activity.getClass().getSimpleName());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the activity's window, then the windows over it (dialogs), centred as a dialog's window is
        for (View window : windows(root)) {
            printTexts(window);
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/screens/" + args[0] + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] saved " + png.getPath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Luna app, String name) throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("No activity named " + name + " in the manifest");
    }

    private static List<View> windows(View root) {
        List<View> windows = new ArrayList<>(List.of(root));
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            if (global.getRootView(name) != root) {
                windows.add(global.getRootView(name));
            }
        }
        return windows;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        }
        if (view instanceof ViewRootForTest) {
            printTexts(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The texts of a Compose hierarchy. */
    private static void printTexts(SemanticsNode node) {
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        for (AnnotatedString text : texts == null ? List.<AnnotatedString>of() : texts) {
            System.out.println("[text] " + text.getText());
        }
        for (SemanticsNode child : node.getChildren()) {
            printTexts(child);
        }
    }
}
