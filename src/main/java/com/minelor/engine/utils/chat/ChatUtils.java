/*
 * Turns chat text into HTML by replacing [e]name[/e] emoticon codes with img tags sized by
 * SetImageSize. Symbol2Html decodes raw bytes with the platform default charset, converts them,
 * and puts a space in front when the result begins with an image.
 */
package com.minelor.engine.utils.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatUtils {
    public static int imageHeight = -1;
    public static int imageWidth = -1;
    /**
     * The %d slots receive width and height when convertToHtml formats the template, and $2 is
     * then filled by replaceAll with regex group 2, the code between the tags; before SetImageSize
     * both sizes are -1.
     */
    public static String imageTemplate = "<img src='$2.png' width='%d' height='%d'/>";

    public static native void initJNI();

    public static void initialize() {
        initJNI();
    }

    /**
     * Takes the text between the first "]" and the last "[": for "[e]smile[/e]", begin is 2 and
     * end is 8, giving "smile.png".
     */
    public static String GetImageNameWithCode(String code) {
        int begin = code.indexOf("]");
        int end = code.lastIndexOf("[");
        return String.format("%s.png", code.substring(begin + 1, end));
    }

    public static void SetImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public static String Symbol2Html(byte[] message) {
        String html = convertToHtml(new String(message));

        if (html.indexOf("<img") == 0) {
            html = " " + html;
        }

        return html;
    }

    public static String convertToHtml(String text) {
        return replaceTagContent(text, "e", String.format(imageTemplate, imageWidth, imageHeight));
    }

    public static String replaceTagContent(String text, String tag, String replace) {
        // Group 2 is one character followed by any non-'[' characters, so empty tags do not match,
        // and tag case is ignored, so [E] matches too.
        Pattern p = Pattern.compile("(\\[" + tag + "\\])(.[^\\[]*)(\\[/" + tag + "\\])", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher m = p.matcher(text);
        text = m.replaceAll(replace);
        return text;
    }
}
