/*
 * Loads a text file from the app's assets as UTF-8 and returns its whole content as one string,
 * for callers that parse it as JSON, such as the province list.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取 assets 目录下的 json 文件（如省市区数据 province.json）
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line breaks and none are added back, so a multi-line file comes
                // out as one line, which parses the same as JSON.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If opening or reading fails, the text read so far is returned, so a missing file gives
        // an empty result rather than an exception.
        return stringBuilder.toString();
    }
}
