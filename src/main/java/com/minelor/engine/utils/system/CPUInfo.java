/*
 * Reads processor facts for an Android device from sysfs, /proc/cpuinfo and Build constants,
 * returning -1 or a fallback value when a source cannot be read. The frequency lookup depends on
 * the core count: it probes one cpufreq file per core index below GetNumberOfCPUCores, then falls
 * back to scanning /proc/cpuinfo through parseFileForValue and extractValue. The core count tries
 * the sysfs possible and present range files before counting cpuN directories with CPU_FILTER. All
 * members are static and hold no state beyond constants.
 */
package com.minelor.engine.utils.system;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CPUInfo {

    public static final String TAG = "TFF-CPU";

    /**
     * Sentinel returned by the frequency lookup when no source yields a number.
     */
    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * Returns the highest cpuinfo_max_freq across cores in kHz. If GetNumberOfCPUCores returns -1
     * the loop body never runs and only the /proc/cpuinfo fallback is tried. An IOException ends
     * the search and returns the maximum found so far.
     */
    static public int GetCPUMaxFreqKHz() {
        int maxFreq = DEVICEINFO_UNKNOWN;
        try {
            for (int i = 0; i < GetNumberOfCPUCores(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i
                        + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    // A kHz frequency is a short run of digits, so one read into 128 bytes takes
                    // in the whole value.
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(
                            cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // 获取cpu频率字符串在数据里的位置
                        while (Character.isDigit(buffer[endIndex])
                                && endIndex < buffer.length) {
                            endIndex++;
                        }
                        // Only the leading digits are kept, so content "1804800\n" gives 1804800.
                        // If the first byte is not a digit the string is empty, parseInt throws,
                        // and the catch below skips this core.
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);

                        // Keeps the largest value across cores, so cores with different limits
                        // report the fastest one.
                        if (freqBound > maxFreq)
                            maxFreq = freqBound;
                    } catch (NumberFormatException e) {
                        // Fall through and use /proc/cpuinfo.
                    } finally {
                        stream.close();
                    }
                }
            }

            // The fallback runs only when no per-core file gave a number.
            if (maxFreq == DEVICEINFO_UNKNOWN) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    // The MHz value is scaled to kHz to match the sysfs path: a line "cpu MHz :
                    // 1800.000" yields 1800, because extractValue stops at the dot, and becomes
                    // 1800000. With no such label, -1 * 1000 = -1000 is not above -1, so the
                    // result stays DEVICEINFO_UNKNOWN.
                    int freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                    if (freqBound > maxFreq)
                        maxFreq = freqBound;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
        }

        return maxFreq;
    }

    static public int GetCPUMaxFreqMHz() {
        // Integer division truncates, so 1804800 kHz gives 1804, and the unknown value -1 becomes
        // 0 here.
        return GetCPUMaxFreqKHz() / 1000;
    }

    /**
     * The last line of /proc/cpuinfo with a "Hardware" label is kept and the value after the label
     * is returned, otherwise Build.HARDWARE.
     */
    static public String GetCPUName() {
        try {
            BufferedReader br = new BufferedReader(
                    new FileReader("/proc/cpuinfo"));
            String str = "";
            try {
                while (true) {
                    String temp = br.readLine();
                    if (temp == null) {
                        break;
                    }
                    if (temp.contains("Hardware"))
                        str = temp;
                }
            } finally {
                br.close();
            }
            // The split limit of 2 keeps later colons inside the value, and the pattern drops the
            // whitespace after the first colon.
            if (str.contains("Hardware"))
                return str.split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            DebugUtil.LogException(TAG, e);
        } catch (IOException e) {
            DebugUtil.LogException(TAG, e);
        }
        return Build.HARDWARE;
    }

    static public String GetCPUType() {
        return Build.CPU_ABI;
    }

    /**
     * Returns the number of cores, or -1 when no source works. API levels 10 and below are
     * reported as one core without reading any file.
     */
    static public int GetNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= 10) {
            return 1;
        }

        int cores = -1;
        try {
            // The possible range is tried first and the present range second.
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1)
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            if (cores == -1) {
                File dir = new File("/sys/devices/system/cpu/");
                File childs[] = dir.listFiles(CPU_FILTER);
                // listFiles returns null when the directory cannot be listed; the
                // NullPointerException from length is caught and -1 is returned.
                cores = childs.length;
            }
        } catch (final SecurityException | NullPointerException ex) {

        }

        return cores;
    }

    /**
     * Scans from the given index to the end of that line and parses the first run of decimal
     * digits, returning -1 if the line has none. Given ": 1800.000\n" it returns 1800. A run too
     * long for an int makes parseInt throw NumberFormatException, which parseFileForValue catches.
     */
    public static int extractValue(byte[] buffer, int indexOfDoubleDot) {
        int value = -1;
        int index = indexOfDoubleDot;
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length
                        && Character.isDigit(buffer[index])) {
                    index++;
                }
                // The four-argument constructor with a high byte of 0 maps each byte straight to a
                // char, which is enough for ASCII digits.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return value;
    }

    /**
     * Reads the first line of the given file and parses the core count from it.
     *
     * @param cpuinfoMaxFreqFilePath The path of the file to read.
     * @return The number of cores or -1 if it could not be read.
     */
    public static int getCoresFromFileInfo(String cpuinfoMaxFreqFilePath) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(cpuinfoMaxFreqFilePath);
            BufferedReader buf = new BufferedReader(
                    new InputStreamReader(stream));
            String line = buf.readLine();
            buf.close();
            // An empty file gives a null line, which getCoresFromFileString turns into -1.
            return getCoresFromFileString(line);
        } catch (IOException e) {
            return -1;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Turns a range such as "0-7" into a count, upper bound plus one, giving 8. matches needs the
     * whole string to fit, so "0" or "0-3,5" returns -1 and the caller tries its next source.
     */
    public static int getCoresFromFileString(String str) {
        if (str == null || !str.matches("0-[\\d]+$"))
            return -1;
        return Integer.valueOf(str.substring(2)) + 1;
    }

    /**
     * Reads one chunk of at most 1024 bytes and looks for textToMatch at the start of a line,
     * returning the first integer after it via extractValue, or -1. A label beyond that chunk is
     * not found.
     */
    public static int parseFileForValue(String textToMatch, FileInputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // Index 0 is tested so the first line can match; after a newline, i moves to the
                // next line's first byte before comparing.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n')
                        i++;
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;
                        if (buffer[j] != textToMatch.charAt(textIndex)) {
                            break;
                        }
                        if (textIndex == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Accepts names made of "cpu" followed only by digits, so cpu0 and cpu12 count while cpufreq
     * and cpuidle do not. "cpu" alone also passes, as the loop has nothing to check.
     */
    public static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String path = file.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    // Check if there's something that isn't a number after the
                    // 'cpu' (or just 'cpu')
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
}
