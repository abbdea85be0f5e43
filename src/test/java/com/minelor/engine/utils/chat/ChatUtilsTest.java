/*
 * Checks that ChatUtils turns emoji markup into HTML img tags sized by SetImageSize, and that
 * string resources from bundled libraries resolve to the app's values.
 */
package com.minelor.engine.utils.chat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChatUtilsTest {

    @Test
    public void engineEmojiMarkupBecomesHtmlAndImageNames() {
        // The size is static state and must be set before converting. It appears as width 24 and
        // height 20 in every tag.
        ChatUtils.SetImageSize(24, 20);
        // Tags in either letter case become an image named after the tag text plus .png, with a
        // space on each side.
        assertEquals(" <img src='smile.png' width='24' height='20'/> hi <img src='cry.png' width='24' height='20'/>",
                ChatUtils.Symbol2Html("[e]smile[/e] hi [E]cry[/E]".getBytes(StandardCharsets.UTF_8)));
        // An empty tag pair is left as plain text.
        assertEquals("no [e][/e] tag", ChatUtils.Symbol2Html("no [e][/e] tag".getBytes(StandardCharsets.UTF_8)));
        assertEquals("smile.png", ChatUtils.GetImageNameWithCode("[e]smile[/e]"));
    }

    @Test
    public void libraryRIdsReachTheAppsStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's id and the library's id for the same name must resolve to one string.
        assertEquals(context.getString(com.minelor.brutalage_test.R.string.tgs_gs_conflict_title),
                context.getString(com.t4f.sdk.gamesservices.R.string.tgs_gs_conflict_title));
        assertEquals("OK", context.getString(com.renrovan.sdk.push.firebase.R.string.tgs_str_sure));
    }
}
