/*
 * Fills an existing object from a UTF-8 JSON file using Gson, so fields absent from the file keep
 * their current values. read checks its arguments and builds a Gson whose instance creator for the
 * target's runtime class returns the target itself. It then parses the file into that object and
 * returns the same reference. Null arguments, a missing file, read errors and bad JSON all reach
 * the caller as a ThrowableException wrapping the cause.
 */
package com.tallatix.android.common.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;
import com.tallatix.android.common.exception.ThrowableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * 读取本地 JSON 文件，把内容填入已有的对象（字段名与 JSON 键对应，按 Gson 规则）。
 */
public class JsonFileReader {

    private JsonFileReader() {
    }

    /**
     * @param target 要填充的对象，JSON 中没有的字段保持原值
     * @param path   文件路径
     * @return target
     * @throws ThrowableException 文件不存在、读取失败或内容不是该对象的 JSON
     */
    public static <T> T read(final T target, String path) throws ThrowableException {
        if (target == null || path == null) {
            throw new ThrowableException(new IllegalArgumentException("target and path must not be null"));
        }
        File file = new File(path);
        // isFile is false for a directory as well as for a missing path, so both give
        // FileNotFoundException.
        if (!file.isFile()) {
            throw new ThrowableException(new FileNotFoundException(path));
        }
        // 用 InstanceCreator 让 Gson 把字段写进 target 本身，而不是新建对象
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(target.getClass(), (InstanceCreator<T>) type -> target)
                .create();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // The object fromJson returns is ignored because the creator made Gson write its
            // fields into target.
            gson.fromJson(reader, target.getClass());
            return target;
        } catch (IOException | JsonParseException e) {
            throw new ThrowableException(e);
        }
    }
}
