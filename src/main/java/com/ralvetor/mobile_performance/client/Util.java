/*
 * Reads a whole text file into an array of lines.
 */
package com.ralvetor.mobile_performance.client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * The file's lines, or none when it can't be read.
     */
    public static String[] readLinesFromFile(String path) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            } finally {
                // Closed in finally, so the file is released even when readLine throws.
                reader.close();
            }
        } catch (IOException e) {
            // A read failing midway drops the lines already read, so callers get all lines or
            // none.
            lines.clear();
        }
        return lines.toArray(new String[0]);
    }
}
