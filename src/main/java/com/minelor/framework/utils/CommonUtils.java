/*
 * Keeps a device identifier in a small file stored twice, under DeviceInfo's home path and under
 * its external path, so either copy can restore the other. GetSavedUDID reads both, prefers the
 * home copy, writes the chosen value back to the other location and returns it. It returns an
 * empty string when neither file can be read. The paths come from DeviceInfo, so they are empty
 * until its Init has run, and then no file is read.
 */
package com.minelor.framework.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    public static String GetSavedUDID() {
        // Both copies are read up front, although udid2 is only used when the home copy is
        // missing.
        String udid1 = ReadUDIDFromPath(DeviceInfo.GetInstance().HomePath());
        String udid2 = ReadUDIDFromPath(DeviceInfo.GetInstance().ExternalPath());
        if (udid1 != null) {
            Log.i(TAG, "GetSavedUDID 1 : " + udid1);
            // Re-saving on every call keeps the external copy matching the home copy; the return
            // value is ignored.
            SaveUDIDToPath(udid1, DeviceInfo.GetInstance().ExternalPath());
            return udid1;
        }

        if (udid2 != null) {
            Log.i(TAG, "GetSavedUDID 2 : " + udid2);
            SaveUDIDToPath(udid2, DeviceInfo.GetInstance().HomePath());
            return udid2;
        }

        // Reached only when both reads failed; an empty file still counts as found and yields "".
        return "";
    }

    private static String GetFilePath(String Path) {
        // For example, "/data/files" gives "/data/files/minelor/be/.bauidcfg".
        return String.format("%s/minelor/be/%s", Path, ".bauidcfg");
    }

    private static String ReadUDIDFromPath(String Path) {
        // Null signals no path, which GetSavedUDID treats the same as a missing copy.
        if (Path == null || Path.equals("")) return null;
        Log.i(TAG, "ReadUDIDFromPath " + Path);
        return ReadFile(GetFilePath(Path));
    }

    private static String SaveUDIDToPath(String udid, String Path) {
        if (udid == null || Path == null) return null;
        return SaveFile(udid, GetFilePath(Path));
    }

    private static String ReadFile(String FilePath) {
        try {
            FileInputStream fInputStream = new FileInputStream(new File(FilePath));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fInputStream));
            StringBuilder buffer = new StringBuilder();
            String line;
            // readLine drops line breaks, so a file with lines "ab" and "cd" yields "abcd".
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            // 删除末尾的'\0'字符
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\0') {
                buffer.deleteCharAt(buffer.length() - 1);
            }

            reader.close();
            fInputStream.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure, including a missing file, becomes null.
            return null;
        }
    }

    private static String SaveFile(String content, String Filepath){
        BufferedWriter writer = null;
        FileOutputStream fOutputStream = null;
        try{
            // Overwrites the file, first creating the minelor/be directories if they are missing.
            // A write that still fails is only logged.
            new File(Filepath).getParentFile().mkdirs();
            fOutputStream = new FileOutputStream(Filepath,false);
            writer = new BufferedWriter(new OutputStreamWriter(fOutputStream));
            writer.write(content);
            writer.flush();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            try{
                if (writer != null){
                    writer.close();
                }
                if (fOutputStream != null){
                    fOutputStream.close();
                }
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
        // Returns the content whether or not the write succeeded, so callers cannot use it to
        // detect failure.
        return content;
    }
}
