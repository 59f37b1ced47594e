/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reading and writing of streams, files and serialized objects.
 */
public abstract class IOService {

    /**
     * The line separator of the platform.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * @param input the stream to read to its end
     * @return all bytes of the stream, or null if reading fails
     */
    public static byte[] readToBytes(InputStream input) {
        try {
            return input.readAllBytes();
        } catch (IOException e) {
            ErrorService.logError("IOException throw: " + e.getMessage(), IOService.class, e);
            return null;
        }
    }

    /**
     * @param file the file to read
     * @return all bytes of the file, or null if reading fails
     */
    public static byte[] readToBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            ErrorService.logError("IOException throw: " + e.getMessage(), IOService.class, e);
            return null;
        }
    }

    /**
     * @param path the path of the file to write
     * @param data the new content of the file
     */
    public static void writeFile(String path, byte[] data) {
        try {
            Files.write(Paths.get(path), data);
        } catch (IOException e) {
            ErrorService.logError("IOException throw: " + e.getMessage(), IOService.class, e);
        }
    }

    /**
     * @param object a serializable object
     * @return the Java-serialized bytes of the object, or null if that fails
     */
    public static byte[] getStream(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            ErrorService.logError("IOException throw: " + e.getMessage(), IOService.class, e);
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * @param data Java-serialized bytes
     * @param type the expected type of the object
     * @return the object, or null if it can not be read or is not of the type
     */
    public static Object getObject(byte[] data, Class<?> type) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            Object object = in.readObject();
            return type.isInstance(object) ? object : null;
        } catch (IOException e) {
            ErrorService.logError("IOException throw: " + e.getMessage(), IOService.class, e);
        } catch (ClassNotFoundException e) {
            ErrorService.logError("ClassNotFoundException throw: " + e.getMessage(), IOService.class, e);
        }
        return null;
    }
}
