package com.raldero.apps.lib.talkingplus;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The host's part that Robolectric lacks. Its own TabActivity, ActivityGroup, TabHost and TabSpec
 * shadows never create a tab's child activity: these let the framework's LocalActivityManager run
 * and the child reach its parent. TtsEngine answers getAvailableLanguages with the locales a test
 * gives.
 */
public class HostShadows {

    /** Robolectric answers getParent() from a field of its own, which LocalActivityManager never sets. */
    @Implements(Activity.class)
    public static class TabChildActivity extends ShadowActivity {
        @RealObject
        private Activity self;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(self, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends TabChildActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(TextToSpeech.class)
    public static class TtsEngine extends ShadowTextToSpeech {
        private static final Set<Locale> LOCALES = new LinkedHashSet<>();

        static void speaks(Locale... locales) {
            LOCALES.clear();
            for (Locale locale : locales) {
                LOCALES.add(locale);
                ShadowTextToSpeech.addLanguageAvailability(locale);
            }
        }

        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return new LinkedHashSet<>(LOCALES);
        }
    }
}
