package com.pelnotra.sneha.newvisulizer;

import com.pelnotra.sneha.utils.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Settings map kept as a serialized file in the app's files folder.
 */
public class SerializableMap extends HashMap<String, Object> {

    /**
     * The map saved under that name, or null when there is none or it can't be read.
     */
    public static SerializableMap deserialize(String name) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(Constant.context.getFilesDir(), name)))) {
            return (SerializableMap) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
